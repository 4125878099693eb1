// A plain stand-in for the app's GPS engine server, which can't be had. It speaks the CSA protocol
// on loopback port 4081 (for com.csa.Gps), chooses the computer's moves with Debian's
// fairy-stockfish over USI, and serves the evaluation page read.php over plain HTTP.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class GpsServer {
	public static final int CSA_PORT = 4081;
	// think time in ms for com_level 0..3
	static final int[] THINK_MS = {50, 100, 300, 800};

	/** "+" or "-" fixes the user's side in new games; anything else picks it at random. */
	public volatile String userSide = null;

	final int httpPort;
	final Map<String, Game> games = new ConcurrentHashMap<>();
	final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	final Set<Engine> engines = ConcurrentHashMap.newKeySet();
	final AtomicInteger gameCount = new AtomicInteger();
	ServerSocket csa;
	ServerSocket front;
	HttpServer http;

	public GpsServer(int httpPort) {
		this.httpPort = httpPort;
	}

	public static void main(String[] args) throws Exception {
		GpsServer server = new GpsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		server.start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("GPS stand-in: CSA on localhost:" + CSA_PORT + ", read.php on http://"
				+ server.address() + "/shogi_files22/read.php?key=");
		Thread.currentThread().join();
	}

	public void start() throws Exception {
		InetAddress lo = InetAddress.getLoopbackAddress();
		csa = listen(lo, CSA_PORT);
		front = listen(lo, httpPort);
		http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
		http.createContext("/", this::read);
		http.start();
		accept(csa, this::serve);
		accept(front, this::relay);
	}

	public void stop() {
		close(csa);
		close(front);
		if (http != null) {
			http.stop(0);
		}
		for (Socket s : sockets) {
			close(s);
		}
		for (Engine e : engines) {
			e.close();
		}
		engines.clear();
		games.clear();
	}

	public String address() {
		return "localhost:" + (front != null ? front.getLocalPort() : httpPort);
	}

	static ServerSocket listen(InetAddress address, int port) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(address, port));
		return ss;
	}

	void accept(ServerSocket ss, Consumer<Socket> handler) {
		daemon(() -> {
			while (!ss.isClosed()) {
				try {
					Socket s = ss.accept();
					sockets.add(s);
					daemon(() -> {
						try {
							handler.accept(s);
						} finally {
							sockets.remove(s);
							close(s);
						}
					});
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r, "gps-stand-in");
		t.setDaemon(true);
		t.start();
	}

	static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	// ---- CSA ----

	void serve(Socket s) {
		Game g = null;
		try {
			s.setTcpNoDelay(true);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty()) {
					continue; // keep-alive
				} else if (line.startsWith("LOGIN ")) {
					g = login(line, s, out);
				} else if (line.startsWith("LOGOUT")) {
					out.write("LOGOUT:completed\n");
					out.flush();
					break;
				} else if (g != null) {
					play(g, s, line);
				}
			}
		} catch (SocketException e) {
			// closed by the client, by a newer login under the same key, or by stop()
		} catch (IOException e) {
			System.err.println("GpsServer: " + e);
		} finally {
			if (g != null) {
				synchronized (g) {
					// the engine is started again if the game is resumed
					if (g.socket == s) {
						g.socket = null;
						g.out = null;
						closeEngine(g);
					}
				}
			}
		}
	}

	// LOGIN <key> <com_level>: a game still on for the key is resumed, else a new one starts
	Game login(String line, Socket s, Writer out) throws IOException {
		String[] w = line.split(" +");
		if (w.length < 2 || !w[1].matches("[A-Za-z0-9]+")) {
			out.write("LOGIN:incorrect\n");
			out.flush();
			return null;
		}
		String key = w[1];
		int level = 0;
		try {
			level = Math.max(0, Math.min(3, Integer.parseInt(w.length > 2 ? w[2] : "0")));
		} catch (NumberFormatException e) {
		}
		int lv = level;
		Game g = games.compute(key, (k, old) -> old != null && !old.over ? old : new Game(k, "gps" + gameCount.incrementAndGet(), lv, side()));
		synchronized (g) {
			if (g.socket != null && g.socket != s) {
				close(g.socket);
			}
			g.socket = s;
			g.out = out;
			g.send("LOGIN:" + key + " OK");
			g.send(summary(g));
		}
		return g;
	}

	char side() {
		String u = userSide;
		if ("+".equals(u) || "-".equals(u)) {
			return u.charAt(0);
		}
		return ThreadLocalRandom.current().nextBoolean() ? '+' : '-';
	}

	String summary(Game g) {
		StringBuilder b = new StringBuilder();
		b.append("BEGIN Game_Summary\nProtocol_Version:1.2\nProtocol_Mode:Server\nFormat:Shogi 1.0\n");
		b.append("Game_ID:").append(g.id).append('\n');
		b.append("Name+:").append(g.user == '+' ? g.key : "gps-lv" + g.level).append('\n');
		b.append("Name-:").append(g.user == '-' ? g.key : "gps-lv" + g.level).append('\n');
		b.append("Your_Turn:").append(g.user).append('\n');
		b.append("Rematch_On_Draw:NO\nTo_Move:+\n");
		b.append("BEGIN Time\nTime_Unit:1sec\nTotal_Time:600\nByoyomi:0\nEND Time\n");
		b.append("BEGIN Position\nPI\n+\n");
		for (String m : g.csa) {
			b.append(m).append(",T1\n");
		}
		b.append("END Position\nEND Game_Summary");
		return b.toString();
	}

	void play(Game g, Socket s, String line) throws IOException {
		synchronized (g) {
			if (g.socket != s) {
				return; // a connection the game has left
			}
			if (line.startsWith("AGREE")) {
				g.send("START:" + g.id);
				engineTurn(g);
			} else if (g.over) {
				return;
			} else if (line.startsWith("%TORYO")) {
				g.send("#RESIGN");
				g.send("#LOSE");
				end(g);
			} else if (line.matches("[+-][0-9]{4}[A-Z]{2}(,.*)?") && line.charAt(0) == g.user && g.toMove() == g.user) {
				userMove(g, line.substring(0, 7));
			}
		}
	}

	void userMove(Game g, String m) throws IOException {
		String u = g.board.toUsi(m);
		if (u == null || !engine(g).legal(g.position()).contains(u)) {
			g.send("#ILLEGAL_MOVE");
			g.send("#LOSE");
			end(g);
			return;
		}
		g.send(m + ",T1");
		g.add(m, u);
		engineTurn(g);
	}

	void engineTurn(Game g) throws IOException {
		if (g.over || g.toMove() == g.user) {
			return;
		}
		Engine e = engine(g);
		String best = e.think(g.position(), THINK_MS[g.level]);
		g.eval = g.user == '+' ? -e.score : e.score;
		String m = g.board.toCsa(g.toMove(), best);
		if (m == null) {
			// "bestmove resign" when it is mated
			g.send("%TORYO");
			g.send("#RESIGN");
			g.send("#WIN");
			end(g);
			return;
		}
		g.send(m + ",T1");
		g.add(m, best);
	}

	Engine engine(Game g) throws IOException {
		if (g.engine == null) {
			g.engine = new Engine();
			engines.add(g.engine);
		}
		return g.engine;
	}

	void closeEngine(Game g) {
		if (g.engine != null) {
			engines.remove(g.engine);
			g.engine.close();
			g.engine = null;
		}
	}

	void end(Game g) {
		g.over = true;
		closeEngine(g);
	}

	// ---- read.php ----

	// The app asks for https first and falls back to http; a plain HttpServer would wait for ever
	// on a TLS hello, so the port is fronted by this relay, which drops a connection at once unless
	// it starts like an HTTP request line.
	void relay(Socket c) {
		Socket s = new Socket();
		try {
			int b = c.getInputStream().read();
			if (b < 'A' || b > 'Z') {
				return;
			}
			sockets.add(s);
			s.connect(http.getAddress());
			s.getOutputStream().write(b);
			daemon(() -> pipe(s, c));
			pipe(c, s);
		} catch (IOException e) {
		} finally {
			sockets.remove(s);
			close(s);
		}
	}

	static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
		}
		close(from);
		close(to);
	}

	// ok_<moves played>_<the engine's last evaluation, sente's view>_<level>
	void read(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int code = 200;
		String body;
		if (path.equals("/shogi_files22/read.php") || path.equals("/html/shogi_files22/read.php")) {
			Game g = games.get(GameServer.query(ex.getRequestURI().getRawQuery()).getOrDefault("key", ""));
			body = g == null ? "ok_0_0_none" : "ok_" + g.moves + "_" + g.eval + "_lv" + g.level;
		} else {
			code = 404;
			body = "not found";
		}
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	// ---- a game, its position and its engine ----

	static class Game {
		final String key;
		final String id;
		final int level;
		final char user;
		final Board board = new Board();
		final List<String> csa = new ArrayList<>();
		final List<String> usi = new ArrayList<>();
		volatile int moves;
		volatile int eval;
		volatile boolean over;
		Engine engine;
		Socket socket;
		Writer out;

		Game(String key, String id, int level, char user) {
			this.key = key;
			this.id = id;
			this.level = level;
			this.user = user;
		}

		char toMove() {
			return csa.size() % 2 == 0 ? '+' : '-';
		}

		String position() {
			return usi.isEmpty() ? "position startpos" : "position startpos moves " + String.join(" ", usi);
		}

		void add(String m, String u) {
			board.apply(m);
			csa.add(m);
			usi.add(u);
			moves = csa.size();
		}

		void send(String line) {
			if (out != null) {
				try {
					out.write(line + "\n");
					out.flush();
				} catch (IOException e) {
					out = null;
				}
			}
		}
	}

	// The board as CSA piece codes ("+FU", null when empty) by [file][rank], to turn moves
	// between CSA ("+7776FU", "-0055KA", "+8822UM") and USI ("7g7f", "B*5e", "8h2b+").
	static class Board {
		static final String[] KIND = {"FU", "KY", "KE", "GI", "KI", "KA", "HI", "OU"};
		static final String[] PROMOTED = {"TO", "NY", "NK", "NG", null, "UM", "RY", null};
		static final String USI = "PLNSGBRK";
		final String[][] sq = new String[10][10];

		Board() {
			String back = "KYKEGIKIOUKIGIKEKY";
			for (int f = 1; f <= 9; f++) {
				String p = back.substring(2 * f - 2, 2 * f);
				sq[f][1] = "-" + p;
				sq[f][3] = "-FU";
				sq[f][7] = "+FU";
				sq[f][9] = "+" + p;
			}
			sq[8][2] = "-HI";
			sq[2][2] = "-KA";
			sq[8][8] = "+KA";
			sq[2][8] = "+HI";
		}

		static int kind(String p) {
			for (int i = 0; i < KIND.length; i++) {
				if (KIND[i].equals(p)) {
					return i;
				}
			}
			return -1;
		}

		static String square(int x, int y) {
			return "" + x + (char) ('a' + y - 1);
		}

		// null when the move does not fit the board
		String toUsi(String m) {
			int fx = m.charAt(1) - '0', fy = m.charAt(2) - '0', tx = m.charAt(3) - '0', ty = m.charAt(4) - '0';
			String after = m.substring(5, 7);
			if (tx < 1 || ty < 1) {
				return null;
			}
			if (fx == 0 && fy == 0) {
				int k = kind(after);
				return k < 0 || k == 7 ? null : USI.charAt(k) + "*" + square(tx, ty);
			}
			String p = fx < 1 || fy < 1 ? null : sq[fx][fy];
			if (p == null || p.charAt(0) != m.charAt(0)) {
				return null;
			}
			if (p.substring(1).equals(after)) {
				return square(fx, fy) + square(tx, ty);
			}
			int k = kind(p.substring(1));
			return k >= 0 && after.equals(PROMOTED[k]) ? square(fx, fy) + square(tx, ty) + "+" : null;
		}

		// null for anything but a move ("resign", "(none)", "win")
		String toCsa(char side, String u) {
			if (u.matches("[PLNSGBR]\\*[1-9][a-i]")) {
				return side + "00" + u.charAt(2) + (u.charAt(3) - 'a' + 1) + KIND[USI.indexOf(u.charAt(0))];
			}
			if (!u.matches("[1-9][a-i][1-9][a-i]\\+?")) {
				return null;
			}
			int fx = u.charAt(0) - '0', fy = u.charAt(1) - 'a' + 1;
			if (sq[fx][fy] == null) {
				return null;
			}
			String p = sq[fx][fy].substring(1);
			if (u.endsWith("+")) {
				p = PROMOTED[kind(p)];
			}
			return "" + side + fx + fy + u.charAt(2) + (u.charAt(3) - 'a' + 1) + p;
		}

		void apply(String m) {
			int fx = m.charAt(1) - '0', fy = m.charAt(2) - '0', tx = m.charAt(3) - '0', ty = m.charAt(4) - '0';
			if (fx > 0) {
				sq[fx][fy] = null;
			}
			sq[tx][ty] = m.charAt(0) + m.substring(5, 7);
		}
	}

	// One fairy-stockfish process speaking USI.
	static class Engine {
		final Process proc;
		final BufferedReader in;
		final Writer out;
		// of the last search, from the side to move
		int score;

		Engine() throws IOException {
			String cmd = new File("/usr/games/fairy-stockfish").canExecute() ? "/usr/games/fairy-stockfish" : "fairy-stockfish";
			proc = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			in = new BufferedReader(new InputStreamReader(proc.getInputStream(), StandardCharsets.UTF_8));
			out = new OutputStreamWriter(proc.getOutputStream(), StandardCharsets.UTF_8);
			try {
				send("usi");
				waitFor("usiok");
				send("isready");
				waitFor("readyok");
			} catch (IOException e) {
				close();
				throw e;
			}
		}

		void send(String line) throws IOException {
			out.write(line + "\n");
			out.flush();
		}

		String readLine() throws IOException {
			String line = in.readLine();
			if (line == null) {
				throw new IOException("fairy-stockfish ended");
			}
			return line.trim();
		}

		void waitFor(String word) throws IOException {
			while (!readLine().equals(word)) {
			}
		}

		// legal moves: "go perft 1" lists "7g7f: 1" lines, then "Nodes searched: N"
		Set<String> legal(String position) throws IOException {
			send(position);
			send("go perft 1");
			Set<String> moves = new HashSet<>();
			String line;
			while (!(line = readLine()).startsWith("Nodes searched")) {
				int c = line.indexOf(": ");
				if (c > 0) {
					moves.add(line.substring(0, c));
				}
			}
			return moves;
		}

		// the best move ("resign" when mated); score cp N, or mate N as +-30000
		String think(String position, int ms) throws IOException {
			send(position);
			send("go movetime " + ms);
			while (true) {
				String[] w = readLine().split(" +");
				if (w[0].equals("bestmove")) {
					return w.length > 1 ? w[1] : "";
				}
				for (int i = 0; i + 2 < w.length; i++) {
					if (w[i].equals("score")) {
						int n = Integer.parseInt(w[i + 2]);
						score = w[i + 1].equals("mate") ? (n > 0 ? 30000 : -30000) : n;
					}
				}
			}
		}

		void close() {
			try {
				send("quit");
			} catch (IOException e) {
			}
			try {
				if (!proc.waitFor(500, TimeUnit.MILLISECONDS)) {
					proc.destroyForcibly();
				}
			} catch (InterruptedException e) {
				proc.destroyForcibly();
			}
			GpsServer.close(out);
		}
	}
}
