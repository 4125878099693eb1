package com.csa;

import com.landevio.shogi.lib.Setting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;

/**
 * The app's CSA-protocol client for a game against the GPS engine server. It logs in under a
 * fresh random key, agrees to the game the server offers, sends the user's moves and hands the
 * engine's moves (without their sign) to RunnableGpsMainThread through sashite_new.
 */
public class Gps {
	static final int PORT = 4081;
	static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	// 0 = 未定、1 = ユーザーが先手(+)、2 = ユーザーが後手(-)
	public volatile int start_teban = 0;
	// エンジンサーバーの host[:port]（read.php もここ）
	public volatile String server_ip = "";
	public volatile String key = "";
	// エンジンの最新の指し手（符号なし、例 "3334FU"）。エンジンの投了は "resigntoryo"
	public volatile String sashite_new = null;
	// ユーザーが最後に送った指し手
	public volatile String last_sashite = "";
	// 最後に alive が成功した時刻（秒）
	public volatile long aliveTime = 0;
	public volatile int reconnectTime = 0;

	String com_level = "0";
	// the current connection; these fields are guarded by this
	Socket socket;
	OutputStream out;
	boolean started;
	boolean resigned;
	// true from reconnect() until the app sends last_sashite again
	boolean resend;
	// the user's last line ("+7776FU" or "%TORYO"), sent again after a resume when the server lacks it
	String lastLine;
	// user moves sent, and user moves the server has (echoed, or in a resumed Position)
	int sent;
	int acked;
	volatile boolean ended;

	public void execute(String[] params) {
		com_level = params[0];
		final boolean restart = params.length > 1 && "1".equals(params[1]);
		key = newKey();
		start(new Runnable() {
			@Override
			public void run() {
				String ip = "";
				if (!restart) {
					ip = Setting.getServerIpForGPS(Setting.http_ip, "https://" + Setting.http_ip + "/get_server_gps.php?com_level=" + com_level);
				}
				ip = ip == null ? "" : ip.trim();
				if (ip.equals("") || ip.equals("err")) {
					ip = Setting.gps_backup;
				}
				server_ip = ip;
				session();
			}
		});
	}

	// ユーザーの指し手を送る（"7776FU"、"resign…" は投了）
	public synchronized void setMainSashite(String sashite) {
		if (resend && sashite.equals(last_sashite)) {
			// the app sends its last move again after reconnect(); the session itself sends it
			// again at START when the resumed game lacks it
			resend = false;
			return;
		}
		resend = false;
		last_sashite = sashite;
		if (sashite.indexOf("resign") > -1) {
			resigned = true;
			lastLine = "%TORYO";
		} else {
			sent++;
			lastLine = (start_teban == 2 ? "-" : "+") + sashite;
		}
		if (started) {
			write(lastLine);
		}
	}

	// 接続確認：空行を送る
	public void alive() {
		if (write("")) {
			aliveTime = System.currentTimeMillis() / 1000;
		}
	}

	// 切断して同じキーでログインし直す（サーバーは対局を再開する）
	public void reconnect() {
		reconnectTime++;
		Socket old;
		synchronized (this) {
			old = socket;
			socket = null;
			out = null;
			started = false;
			resend = true;
		}
		close(old);
		if (!ended) {
			start(new Runnable() {
				@Override
				public void run() {
					session();
				}
			});
		}
	}

	// a daemon thread: a game left unfinished must not keep the process alive
	static void start(Runnable r) {
		Thread t = new Thread(r, "Gps");
		t.setDaemon(true);
		t.start();
	}

	// One connection: log in, read the Game_Summary, agree, then read moves until the game ends
	// or the socket closes.
	void session() {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host(), PORT), 10000);
			s.setTcpNoDelay(true);
			synchronized (this) {
				if (ended) {
					return;
				}
				socket = s;
				out = s.getOutputStream();
				started = false;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			write("LOGIN " + key + " " + com_level);
			char mine = 0;
			boolean position = false;
			boolean resign = false;
			int mineInPosition = 0;
			String theirs = null;
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("LOGIN:")) {
					if (!line.endsWith(" OK")) {
						break;
					}
				} else if (line.startsWith("Your_Turn:")) {
					mine = line.charAt(line.length() - 1);
				} else if (line.equals("BEGIN Position")) {
					position = true;
					mineInPosition = 0;
					theirs = null;
				} else if (line.equals("END Position")) {
					position = false;
				} else if (line.equals("END Game_Summary")) {
					if (start_teban == 0) {
						start_teban = mine == '-' ? 2 : 1;
					}
					synchronized (this) {
						acked = mineInPosition;
					}
					// a resumed game: the engine's last move may have been lost with the old socket
					if (theirs != null) {
						sashite_new = theirs;
					}
					write("AGREE");
				} else if (line.startsWith("START:")) {
					synchronized (this) {
						started = true;
						if (lastLine != null && (resigned || acked < sent)) {
							write(lastLine);
						}
					}
				} else if (isMove(line)) {
					String move = line.substring(1, 7);
					if (line.charAt(0) == mine) {
						if (position) {
							mineInPosition++;
						} else {
							synchronized (this) {
								acked++;
							}
						}
					} else if (position) {
						theirs = move;
					} else {
						sashite_new = move;
					}
				} else if (line.startsWith("%TORYO")) {
					if (!resigned) {
						sashite_new = "resigntoryo";
					}
				} else if (line.equals("#RESIGN")) {
					resign = true;
				} else if (line.equals("#WIN") || line.equals("#LOSE") || line.equals("#DRAW") || line.equals("#CHUDAN")) {
					if (resign && line.equals("#WIN")) {
						sashite_new = "resigntoryo";
					}
					ended = true;
					write("LOGOUT");
					break;
				}
			}
		} catch (IOException e) {
			// a closed socket shows in alive(); RunnableGpsMainThread then calls reconnect()
		} finally {
			synchronized (this) {
				if (socket == s) {
					socket = null;
					out = null;
					started = false;
				}
			}
			close(s);
		}
	}

	synchronized boolean write(String line) {
		if (out == null) {
			return false;
		}
		try {
			out.write((line + "\n").getBytes("UTF-8"));
			out.flush();
			return true;
		} catch (IOException e) {
			out = null;
			return false;
		}
	}

	// server_ip without its ":port"
	String host() {
		String h = server_ip;
		int c = h.indexOf(':');
		return c < 0 ? h : h.substring(0, c);
	}

	static boolean isMove(String line) {
		return line.matches("[+-][0-9]{4}[A-Z]{2}(,.*)?");
	}

	static String newKey() {
		SecureRandom r = new SecureRandom();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			b.append(KEY_CHARS.charAt(r.nextInt(KEY_CHARS.length())));
		}
		return b.toString();
	}

	static void close(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}
}
