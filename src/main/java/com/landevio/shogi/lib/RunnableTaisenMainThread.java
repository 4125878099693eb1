/*
 * Runs one online shogi match on a background thread. run() wakes every 100 ms and, while read_flg
 * is 1, sends the WebSocket request for the current status: connect, login, game create and game
 * confirm, in that order. onMessage parses each underscore-separated reply on mHandler, advances
 * status and sets read_flg back to 1. Once sides are assigned, status alternates between 6 (send
 * own move) and 7 (wait for the opponent's move). About every 7 s the loop sends an HTTP alive
 * ping and resends any unacknowledged move. Socket errors and closes call connectServer() again,
 * which ends the game after six attempts.
 */
package com.landevio.shogi.lib;

import android.os.Handler;

import com.landevio.shogi.Activity_Shogiban;
import com.landevio.shogi.Globals;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

// 通信用のクラス

class RunnableTaisenMainThread extends Access_BaseModule implements Runnable {

	/**
	 * mClient is the live socket and is replaced on every reconnect, so the callbacks check
	 * mClient == this before acting.
	 */
	public WebSocketClient mClient, mClient2;

	/**
	 * Id of the player who moves first, taken from the game-create reply and compared with the own
	 * id in step 3.
	 */
	String sente_id;
	/**
	 * Step number: -1 connect, 0 login, 1 game create, 2 confirm, 3 assign sides, 6 own turn, 7
	 * opponent's turn, 99 finished. run() has no case for 99, so it only idles until running is
	 * cleared.
	 */
	int status =-1;
	boolean isSuspend = false;
	int user_id=0, game_id=0,user_num=0;
	Activity_Shogiban as;
	/**
	 * Created with the object, so onMessage parsing runs on the looper of the thread that built
	 * this instance, not on the socket thread.
	 */
	Handler mHandler = new Handler();
	Interface iface;
	String sashite, aite_sashite,aite_time;
	boolean running = true;
	/**
	 * 1 lets run() act on status. Each request clears it so the request is not sent again until
	 * onOpen or onMessage sets it back to 1.
	 */
	int read_flg=1;
	/**
	 * sashite_retry holds the last sent move until the server answers "ok" in step 6, so the
	 * timeout branch can resend it.
	 */
	String sashite_retry="",login_num="";
	/**
	 * retry_flg counts resends of one unacknowledged move. retry_hito_flg counts connectServer
	 * calls: 0 uses the main lookup, 1 to 5 the backup lookup, 6 or more ends the game. timeup_flg
	 * grows by 2 on each alive ping while the own clock shows 0:00.
	 */
	int timeup_flg=0,retry_flg=0,retry_hito_flg=-1,retry_alive_flg=0,alive_wait_time=0;
	/**
	 * Once set, the loop stops after its current pass.
	 */
	boolean match_end_flg = false;
	/**
	 * Counts failed game confirmations; above 10 the loop goes back to game create.
	 */
	int confirm_count=0;
	/**
	 * Alive host, fetched on the first ping and reused afterwards.
	 */
	String server_alive_ip="";

	public void run() {
		as.globals.game_id=0;
		as.tt_runing = true;
		int count=0;
		while (running) {
			if (read_flg==1) {
				switch (status) {
				// The dialog is shown through as.handler. status moves to 0 before connecting, so
				// the login request goes out once onOpen sets read_flg.
				case -1:
					as.handler.post(new Runnable() {
						public void run() {
							as.dialog_progress.show();
						}
					});
					status++;
					read_flg=0;
					connectServer();
					break;
				case 0:
					read_flg=0;
					login();
					break;
				case 1:
					read_flg=0;
					gameCreate();
					isSuspend=false;
					break;
				case 2:
					read_flg=0;
					gameConfirm();
					break;
				// The side is chosen by comparing the own id with sente_id; the first mover starts
				// in 6 and must play, the other starts in 7.
				case 3:

					//先手がsente_id
					if (as.globals.id.equals(sente_id)) {
						iface = new Interface(as, "main_user");
						status = 6;// 自分に行番が来た状態として6へ返信
					} else {
						iface = new Interface(as, "sub_user");
						status = 7;// 自分には相手の連絡待ち 7に入れておく
					}
					alive();
					retry_flg=0;
					break;
				case 6:
					// Polled every pass. status stays 6 after sending until the server's "ok"
					// reply moves it to 7.
					sashite = iface.getSashiteFromLocal(); // 自分の指し手 ここで指し手入力待ち状態
					if (!sashite.equals("")) {
						sashite_retry=sashite;
						read_flg=0;
						setSashite(user_id);
						if(sashite.indexOf("resign") > -1){
							match_end_flg=true;
							status = 99;
						}
						count = 0;
					}
					break;
				case 7: // 相手の手が帰ってきたかどうかを判断
					// The opponent's move and time come from onMessage in step 7; status returns
					// to 6 only once iface.setSashite accepts them.
					if (iface.setSashite(aite_sashite, "", 1)) {
						iface.setTime(aite_time);
						sashite = aite_sashite;

						status = 6;
						count = 0;
						if(aite_sashite.indexOf("resign") > -1){
							match_end_flg=true;
							status = 99;
						}
					}
					break;
				default:
					break;
				}
			}

			if (match_end_flg) {
				running = false;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			// count grows once per roughly 100 ms pass in steps 6 and up. Passing 70 means about
			// 71 passes, around 7.1 s, between alive pings and resend attempts.
			if (status >= 6) {
				count++;
				if (count > 70) {
					if (!isSuspend) {
						alive();
					}
					// A resend happens only when status is still 6 (no "ok" yet), teban is
					// "sub_user" and a move is pending. Trace: retry_flg 1 and 2 resend, 3
					// reconnects instead, 4 to 6 resend. The next timeout logs retry_fail and ends
					// the game. Logging starts at retry 2.
					if (status == 6 && as.shogi.dm.teban.equals("sub_user") && !sashite_retry.equals("")) {
						System.out.println("connectServer test3");
						if(retry_flg<6) {
							retry_flg++;
							sashite=sashite_retry;
							if(retry_flg>1) {
								new Access_Log(String.valueOf(as.globals.id), String.valueOf(as.globals.game_id), "retry_sashite_"+String.valueOf(retry_flg));
							}
							if(retry_flg==3) {
								connectServer();
							} else {
								setSashite(user_id);
							}
						} else {
							new Access_Log(String.valueOf(user_id), String.valueOf(game_id), "retry_fail");
							running = false;
							iface.setExceptionEnd("main", "resigntimeout");
						}
					} else {
						// Any timeout without a pending unacknowledged move resets retry_flg, so
						// the limit covers only consecutive failed resends.
						retry_flg=0;
					}
					count = 0;
				}
			}
		}
		// After the loop, the running flag on the screen is cleared and the socket is closed, with
		// close errors ignored.
		as.tt_runing = false;
		if (mClient != null) {
			try {
				mClient.closeConnection(0,"aaaa");
				mClient.close();
			} catch (Exception e) {
			}
			mClient = null;
		}

		return;
	}

	// サーバー接続
	public void connectServer() {
		// Builds a new socket each time it is called: from the initial step, from the resend
		// branch, and from onError and onClose. The host is found over HTTP before connecting.
		// Reconnects wait 1.5 s and drop the old client first.
		try {
			// The counter starts at -1, so the first call sees 0 and uses the main lookup. Each
			// later call moves further along the backup path.
			retry_hito_flg++;
			String url="";
			System.out.println("connectServer start");
			if(retry_hito_flg==0) {
				url = "https://"+Setting.http_ip+"/get_server_taisen2.php?id=" + as.globals.id;
				String server_ip = Setting.getServerIp(Setting.http_ip, url);
				url = "ws://" + server_ip + ":9000";
			} else if(retry_hito_flg>=6){
				new Access_Log(String.valueOf(as.globals.id), String.valueOf(as.globals.game_id), "retry_hito_fail_"+String.valueOf(retry_hito_flg));
				iface.setExceptionEnd("main", "resigntimeout");
				return;
			} else {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
				}

				// 切断
				try {
					mClient.closeConnection(0, "aaaa");
					mClient.close();
				} catch (Exception e) {
				}
				mClient = null;
				url = "https://"+Setting.http_ip+"/get_server_taisen2_backup.php?id=" + as.globals.id;
				String server_ip = Setting.getServerIp(Setting.http_ip, url);
				url = "ws://" + server_ip + ":9000";
			}
			URI uri = new URI(url);
			// Socket callbacks run on the library's thread. Only onOpen writes read_flg there
			// directly; message handling is posted to mHandler.
			mClient = new WebSocketClient(uri) {
				@Override
				public void onOpen(ServerHandshake handshakedata) {
					// On a reconnect this reruns the current step; for example, step 6 polls the
					// local move again.
					read_flg=1;
				}

				@Override
				public void onMessage(final String message) {
					mHandler.post(new Runnable() {
						public void run() {
							System.out.println("Message:" + message);
							// An "end" suffix is checked before anything else and ends the match,
							// even in the middle of the handshake.
							if(message.endsWith("end")) {
								// 相手がタイムアウトもしくは通信切断したとみなして終わりにする
								iface.setExceptionEnd("main", "resigntimeout");
								return;
							}
							// Ack replies return early and leave read_flg unchanged.
							if(message.indexOf("ack") > -1){
								return;
							}
							// Fields are read by position for the current status only. Example: in
							// step 0, a reply whose first field ends in "ok" gives user_id, rate
							// and avatar in sp[1] to sp[3]. Replies that do not match the current
							// status still reset read_flg below.
							String[] sp=message.split("_");
							if(status==0){
								if (sp[0].endsWith("ok")) { // 認証
									status = 1;
									user_id = Integer.parseInt(sp[1]);
									as.globals.rate  = sp[2];
									as.globals.main_avatar = sp[3];
								}
							} else if(status==1){
								// "ok1" leads to the confirm step (2), while "ok2" skips it and
								// goes straight to side assignment (3). Both carry game id, first
								// mover, opponent name, rate and avatar in sp[1] to sp[5].
								if (sp[0].endsWith("ok1")) { //ゲームID作成
									game_id = Integer.parseInt(sp[1]);
									as.globals.game_id = game_id;
									sente_id = sp[2];
									as.globals.name2_aite = sp[3];
									as.globals.rate_aite = sp[4];
									as.globals.sub_avatar = sp[5];
									status = 2;
								} else if (sp[0].endsWith("ok2")) { //ゲームID作成
									game_id = Integer.parseInt(sp[1]);
									as.globals.game_id = game_id;
									sente_id = sp[2];
									as.globals.name2_aite = sp[3];
									as.globals.rate_aite = sp[4];
									as.globals.sub_avatar = sp[5];
									status = 3;
								} else if (sp[0].endsWith("notice")) {
									// The waiting-player count is shown in the progress dialog
									// through as.handler.
									login_num = sp[1];
									as.handler.post(new Runnable() {
										public void run() {
											as.dialog_progress.setMessage("現在の対戦待ちユーザは"+login_num+"人です");
										}
									});
								}
							} else if(status==2){
								// Any other reply counts as a failed confirm. Because read_flg
								// returns to 1, game_confirm is sent again on the next pass.
								if (sp[0].endsWith("ok")) { //ゲーム認証
									status = 3;
								} else {
									confirm_count++;
									// 確認失敗が10回を超えたらゲーム作成からやり直す
									if(confirm_count>10) {
										status=1;
										confirm_count=0;
									}
								}
							} else if(status==6){
								// The server confirmed the own move, so the pending copy and the
								// reconnect counter are cleared and the loop starts waiting.
								if (sp[0].endsWith("ok")) { // 指し手の送信完了
									retry_hito_flg=0;
									sashite_retry="";
									status = 7;
								}
								// An ok3 from the other user with a move other than "new" during
								// the own turn ends the match as reported by that user.
								if (sp[0].endsWith("ok3") && !String.valueOf(as.globals.id).equals(sp[1])) { // 自分以外のユーザからのok3を受信
									if(!sp[2].equals("new")) {
										iface.setExceptionEnd("sub", sp[2]);
										match_end_flg = true;
										status = 99;
									}
								}
							} else if(status==7){
								// The opponent's move and time are stored here; run() step 7 hands
								// them to iface on its next pass.
								if (sp[0].endsWith("ok3")) { // 自分以外のユーザからのok3を受信
									if (!String.valueOf(as.globals.id).equals(sp[1])){
										if(!sp[2].equals("new")) {
											aite_sashite = sp[2];
											aite_time = sp[3];
											retry_hito_flg=0;
										}
									}
								}
							}

							read_flg = 1;
						}
					});
				}

				// Drops the failed client, logs the error text cut to 80 characters, and
				// reconnects. Each call raises retry_hito_flg toward the six-try limit.
				@Override
				public void onError(Exception ex) {
					try {
						mClient.close();
					} catch (Exception e) {
					}
					mClient = null;
					// 接続を閉じてバックアップサーバへ再接続する
					String err_str = Globals.tranUrlStr(ex.toString());
					if (err_str.length() > 80) {
						err_str = err_str.substring(0, 80);
					}
					System.out.println("connectServer test8");
					new Access_Log(String.valueOf(as.globals.id), String.valueOf(as.globals.game_id), "retry_hito_on_err_"+String.valueOf(retry_hito_flg)+"_"+err_str);
					connectServer();
				}

				// Reconnects only for codes above 0 and only if this client is still current.
				// Closes that this class starts pass code 0 to closeConnection.
				@Override
				public void onClose(int status, String reason, boolean remote) {
					System.out.println("connectServer test6" + status+",reason="+reason);
					// onErrorが既に再接続していれば、このクライアントはもう使われていない
					if (status > 0 && mClient == this){
						try {
							mClient.close();
						} catch (Exception e) {
						}
						mClient = null;
						System.out.println("connectServer test9");
						new Access_Log(String.valueOf(as.globals.id), String.valueOf(as.globals.game_id), "retry_hito_on_close_"+String.valueOf(retry_hito_flg)+"_"+ String.valueOf(status));
						connectServer();
					}
				}
			};
			// On a reconnect the thread waits 2 s after connect() before sending ack().
			mClient.connect();
			if(retry_hito_flg!=0) {
				// 再接続時は接続を2秒待ってからackを送る
				System.out.println("connectServer test10");
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				ack();
			}
			System.out.println("connectServer end");
		} catch (URISyntaxException e) {
			e.printStackTrace();

			System.out.println("connectServer test7");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the alive ping built from the current loop state. Example for timeup_flg: three pings
	 * in a row at 0:00 give 2, 4, 6, and any other clock text resets it to 0.
	 */
	public void alive() {
		try {
			String url = "";
			if(server_alive_ip=="") {
				url="https://" + Setting.http_ip + "/get_server_alive_http.php?id=" + as.globals.id;
				server_alive_ip = Setting.getServerIp(Setting.http_ip,url);
			}

			if(as.text2.getText().toString().equals("0:00")) {
				timeup_flg+=2;
			} else {
				timeup_flg=0;
			}
			// When retry_alive_flg is above 1, the alive host is fetched again from the backup
			// lookup on every ping.
			if(retry_alive_flg>1) {
				url="https://" + Setting.http_ip + "/get_server_alive_http_backup.php?id=" + as.globals.id;
				server_alive_ip = Setting.getServerIp(Setting.http_ip,url);
			}
			// applog carries status, move count, last move, resend count, both clock texts and
			// read_flg, joined with colons.
			url = "https://"+server_alive_ip+"/top5.php?do_type=alive&id="+user_id+"&game_id="+game_id+"&timeup_flg="+timeup_flg+"&applog="+status+":"+iface.tesu+":st"+sashite+":ret"+retry_flg+":"+as.text1.getText().toString()+":"+as.text2.getText().toString()+":"+String.valueOf(read_flg);
			new Access_Alive(as, iface, url, server_alive_ip);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * login, gameCreate and gameConfirm each send one JSON request, built by string concatenation.
	 * run() calls each one once per read_flg cycle.
	 */
	public void login() {
		mClient.send("{\"do_type\":\"login\",\"name1\":\""+as.globals.name1+"\",\"name2\":\""+as.globals.name2+"\",\"game_type\":\""+as.globals.game_type+"\",\"appver\":\""+as.globals.getVersion()+"\",\"os\":\"ad\"}");
	}
	public void gameCreate() {
		mClient.send("{\"do_type\":\"game_create\",\"seigen_flg\":\"1\",\"id\":\""+as.globals.id+"\",\"game_type\":\""+as.globals.game_type+"\"}");
	}
	public void gameConfirm() {
		mClient.send("{\"do_type\":\"game_confirm\",\"id\":\""+user_id+"\",\"game_type\":\"2\",\"game_id\":\""+game_id+"\"}");
	}
	/**
	 * The parameter shadows the field of the same name. The message carries the move, the move
	 * count and the own clock text. Send failures are logged, and the timeout branch resends
	 * later.
	 */
	public void setSashite(int user_id) {
		try {
			mClient.send("{\"do_type\":\"set_sashite\",\"id\":\""+user_id+"\",\"sashite\":\""+sashite+"\",\"game_id\":\""+game_id+"\",\"tesu\":\""+iface.tesu+"\",\"set_time\":\""+as.text1.getText().toString()+"\"}");
		} catch (Exception e) {
			String err_str = Globals.tranUrlStr(e.toString());
			new Access_Log(String.valueOf(user_id), String.valueOf(game_id), "hito_setSashite_err_"+sashite+"_"+err_str);
		}
	}

	/**
	 * Called by connectServer after a reconnect; send failures are ignored.
	 */
	public void ack() {
		try {
			mClient.send("{\"do_type\":\"ack\",\"id\":\""+user_id+"\",\"game_type\":\"2\",\"game_id\":\""+game_id+"\"}");
		} catch (Exception e) {
		}
	}

}
