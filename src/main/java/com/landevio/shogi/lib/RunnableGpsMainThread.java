/*
 * Runs the online game session on its own thread as a polling loop driven by a numeric status. It
 * finds a server address over HTTPS, opens a WebSocket to it and logs in. Once the Gps object
 * reports a starting side, it asks for a game, then passes moves between the local player (through
 * Interface) and Gps, sending each move to the server. WebSocket replies are posted to mHandler,
 * where they advance status and set read_flg back to 1, which lets the loop take its next step.
 * Every few passes the loop checks Gps with alive and reconnects if it is stale; if setup stalls,
 * the game restarts without Gps.
 */
package com.landevio.shogi.lib;

import android.os.Handler;

import com.csa.Gps;
import com.landevio.shogi.Activity_Shogiban;
import com.landevio.shogi.Globals;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/***********************************************************************
 * desc:ＧＰＳゲームクライアント側のメイン処理
 ***********************************************************************/

class RunnableGpsMainThread implements Runnable {
    Activity_Shogiban as;
    // ネットワークインターフェイス
    Interface iface;
    // run状態
    public boolean running = true;
    // ステータス
    int status = -1;
    // サーバーから取得したユーザーID
    int user_id = 0;
    // サーバーから取得した対局ID
    int game_id = 0;
    // 先後
    String sente_id;
    // Handlerの作成
    Handler mHandler = new Handler();
    // 自分の指し手（外部送信送信用）
    String sashite = "";
    // 対局終了フラグ（true=終了）
    boolean match_end_flg = false;
    boolean change_flg = false;
    // アクセス禁止フラグ（1=読み込み可）
    int read_flg = 1;
    // 再接続時フラグ
    boolean reconnectFlg = false;
    // 接続関連
    public WebSocketClient mClient;
    HttpClient client = new DefaultHttpClient();
    Gps gps;
    int alive_check_num = 0;

    @Override
    public void run() {
        // Marks the loop as running on the activity; it is cleared after the loop exits.
        as.tt_runing=true;
        gps = new Gps();
        //GPSのRunnnableのセット
        gps.execute(new String[]{String.valueOf(as.globals.com_level), as.restart_flg});
        // i1 counts passes during setup (status up to 1) or while waiting in status 7, and is
        // reset after our move is sent; i2 counts stalled passes in other states, for logging
        // only; i3 paces the alive checks.
        int i1 = 0;
        int i2 = 0;
        int i3 = 0;

        // スレッドのループ
        while (running) {
            // サーバーからのメッセージを取得
            if (read_flg == 1) {
            // Status values: -1 connect, 0 log in, 1 create game, 2 pick side, 6 wait for the
            // local move, 7 wait for the Gps move, 99 finished. Status 99 has no case, so the loop
            // idles there until running turns false.
            switch (status) {
                case -1:
                    //ポップアップの表示
                    as.handler.post(new Runnable() {
                        public void run() {
                            as.dialog_progress.show();
                        }
                    });
                    // Status is moved to 0 and read_flg to 0 before connecting, so login waits
                    // until onOpen sets read_flg back to 1.
                    status++;
                    read_flg = 0;
                    connectServer();
                    break;
                case 0:
                    read_flg = 0;
                    login();
                    break;
                case 1:
                    // Until Gps reports side 1 or 2, this case repeats without sending anything,
                    // and those passes count toward the setup timeout.
                    if (gps.start_teban == 1 || gps.start_teban == 2) {
                        read_flg = 0;
                        gameCreateGps(String.valueOf(gps.start_teban));
                        as.serverIp = gps.server_ip;
                        as.key = gps.key;
                    }
                    break;

                case 2:
                    // sente_id comes from the game-create reply. If it equals our id we move first
                    // (status 6); otherwise the Gps move is awaited first (status 7).
                    if (as.globals.id.equals(sente_id)) {
                        iface = new Interface(as, "main_user");
                        status = 6;
                    } else {
                        iface = new Interface(as, "sub_user");
                        status = 7;
                    }
                    break;
                case 6:
                    // An empty string means the player has not moved yet, so the loop keeps
                    // polling in status 6.
                    sashite = iface.getSashiteFromLocal();
                    if (!sashite.equals("")) {

                        gps.setMainSashite(sashite);

                        read_flg = 0;
                        // The player's move is sent under user_id, while the Gps move is sent with
                        // com_level as the id.
                        setSashite(user_id);
                        status = 7;

                        // A move containing "resign" anywhere ends the match after the move is
                        // sent.
                        if (sashite.indexOf("resign") > -1) {
                            match_end_flg = true;
                            status = 99;
                        }

                        i1 = 0;
                    }
                    break;
                case 7:
                    // The Gps move is taken only when iface.setSashite returns true; otherwise
                    // status 7 is polled again.
                    if (iface.setSashite(gps.sashite_new, "", 1)) {
                        sashite = gps.sashite_new;
                        read_flg = 0;
                        setSashite(as.globals.com_level);
                        status = 6;

                        if (sashite.indexOf("resign") > -1) {
                            match_end_flg = true;
                            status = 99;
                        }
                    }
                    break;
            }
            }

            if (match_end_flg) {
                //終了待ちに
                running = false;
            }

            // Runs only in status 6, 7 or 99, once every 6 passes: i3 is checked before it is
            // incremented, so after a reset it must climb from 1 back to 6.
            if (status > 4 && i3 > 5) {
                //alive通信
                gps.alive();
                System.out.println("aaaa:" + gps.aliveTime);

                // aliveTime is compared with the current time in seconds. A value of 0 skips the
                // check, and a value more than 5 seconds old counts as a lost link.
                if (gps.aliveTime > 0 && System.currentTimeMillis() / 1000 - gps.aliveTime > 5) {

                    //再接続回数が上限を超えたら終了
                    if (gps.reconnectTime > 2) {
                        System.out.println("bbb1:");
                        // After too many reconnects, the game ends as a timeout and the failure is
                        // logged.
                        iface.setExceptionEnd("main", "resigntimeout");
                        new Access_Log(String.valueOf(as.globals.id), String.valueOf(as.globals.game_id), "gps_reconnect_fail");
                    } else {
                        //gps再調整
                        gps.reconnect();
                        //再接続待ち
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                        }

                        //再度alive
                        gps.alive();
                        //最後の指し手のセット
                        if (gps.last_sashite != "") {
                            gps.setMainSashite(gps.last_sashite);
                        }
                        //再接続
                        reconnectFlg = true;

                        alive_check_num = 0;
                        // The old socket is closed first because connectServer replaces mClient
                        // with a new one.
                        mClient.close();
                        connectServer();

                        new Access_Log(String.valueOf(as.globals.id), String.valueOf(as.globals.game_id), "gps_reconnect_" + String.valueOf(gps.reconnectTime));
                    }
                }

                i3 = 0;
            }
            i3++;

            //アクセス間隔
            try {
                // With 400 ms per pass, the setup limit of 19 passes is at least about 7.6
                // seconds.
                Thread.sleep(400);
            } catch (InterruptedException e) {
            }


            //通信途中での終了
            if (status <= 1) {
                // If status stays at or below 1 for 19 passes, the loop stops and the code after
                // it restarts the game without Gps.
                i1++;
                if (i1 > 18) {
                    //終了
                    running = false;
                }
            } else {
                //通信途中が一定期間続いたら
                if (status == 7) {
                    // If no reply reopens read_flg within 31 passes of status 7, read_flg is
                    // forced back to 1 so the loop can poll Gps again, and the stall is logged.
                    i1++;
                    if (i1 > 30) {
                        read_flg = 1;
                        new Access_Log(String.valueOf(as.globals.id), String.valueOf(as.globals.game_id), "looping");
                        i1 = 0;
                    }
                    //読み込み中の場合
                } else if (read_flg == 0) {
                    // In other states a closed read gate is only logged every 31 passes; it is
                    // never reopened here.
                    i2++;
                    if (i2 > 30) {
                        new Access_Log(String.valueOf(as.globals.id), String.valueOf(as.globals.game_id), "looping2");
                        i2 = 0;
                    }
                } else {
                    i2 = 0;
                }
            }

        }

        as.tt_runing=false;

        //GPS通信に失敗
        if (i1 > 18 && status <= 1) {
            System.out.println("asdasfd"+String.valueOf(status));

            //スレッドを止める
            mHandler = null;
            //GPSを使わずに再開
            as.handler.post(new Runnable() {
                public void run() {
                    as.game_restart();
                }
            });
        }
    }

    /*
        ＜＜＜＜＜＜＜＜ネットワーク関係の処理　＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞
         */
    /*
     * サーバー接続。URLからWebSocketを生成し、サーバーと接続する
     * コンストラクタ：WebSocketの変数、
     * connectメソッド：サーバーに接続
     * onOpen：接続、ハンドシェイクに成功
     * onMessage メッセージを受け取った場合の処理をここに記述
     * onClose クローズ時の処理をここに記述
     * onError エラー時の処理をここに記述
     */
    public void connectServer() {
        try {
            // The WebSocket address is fetched over HTTPS using our id, then opened on port 9000.
            String url = "https://" + Setting.http_ip + "/get_server_gps2.php?id=" + as.globals.id;
            String server_ip = Setting.getServerIp(Setting.http_ip, url);

            URI uri = new URI("ws://" + server_ip + ":9000");

            // The callbacks run on the WebSocket client's own thread. onMessage hands its work to
            // mHandler, so status, read_flg and the ids are shared between that handler and the
            // loop thread.
            mClient = new WebSocketClient(uri) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    // Reopening the read gate here releases the loop to send the login in status
                    // 0.
                    read_flg = 1;
                }

                @Override
                public void onMessage(final String message) {
                    // ハンドラに処理を追加する（通信失敗で止めた後は捨てる）
                    Handler handler = mHandler;
                    if (handler == null) return;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Replies are split on "_". A login reply such as "ok_12_1500_a1"
                            // gives user_id 12, rate "1500" and avatar "a1". A game-create reply
                            // gives the game id, sente_id, the opponent's name and the opponent's
                            // rate.
                            String[] msg = message.split("_");

                            if (status == 0) {
                                if (msg[0].endsWith("ok")) {
                                    status = 1;
                                    user_id = Integer.parseInt(msg[1]);
                                    as.globals.rate = msg[2];
                                    as.globals.main_avatar = msg[3];
                                }
                            } else if (status == 1) {
                                if (msg[0].endsWith("ok")) {
                                    game_id = Integer.parseInt(msg[1]);
                                    as.globals.game_id = game_id;
                                    sente_id = msg[2];

                                    as.globals.name2_aite = msg[3];
                                    as.globals.rate_aite = msg[4];
                                    status++;
                                } else {
                                    // Any reply to game creation that does not end with "ok" is
                                    // shown as the daily game limit being exceeded, and the match
                                    // ends.
                                    match_end_flg = true;
                                    //ポップアップを表示
                                    as.handler.post(new Runnable() {
                                        public void run() {
                                            as.dialog_progress.dismiss();
                                            as.Game_end("taisenover", "taisenover");
                                            as.dialog_progress.setMessage("1日の対局数制限を超えました");
                                            match_end_flg = true;
                                        }
                                    });
                                }
                            } else if (status == 6) {
                            } else if (status == 7) {
                            }
                            // Every reply reopens the read gate, including the replies ignored in
                            // status 6 and 7.
                            read_flg = 1;
                        }
                    });
                }

                @Override
                public void onError(Exception ex) {
                    String ex_str = ex.toString();
                    ex_str = Globals.tranUrlStr(ex_str);
                    // The exception text is cut to 80 characters before it is logged.
                    if (ex_str.length() > 80) ex_str = ex_str.substring(0, 80);
                    new Access_Log(String.valueOf(as.globals.id), String.valueOf(as.globals.game_id), "retry_gps_on_err_" + ex_str);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    System.out.println("connectServer test6" + code + ",reason=" + reason);
                    // Only close codes above 0 are logged.
                    if (code > 0) {
                        new Access_Log(String.valueOf(as.globals.id), String.valueOf(as.globals.game_id), "retry_gps_on_close_" + String.valueOf(code));
                    }
                }
            };
            // If this throws, the error is only printed; status is already 0 with read_flg 0, so
            // the loop waits until the setup timeout.
            mClient.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
     * ログイン処理。WebSocket経由でサーバーに送信する。
     */
    public void login() {
        // The reply is handled by onMessage under status 0.
        mClient.send("{\"do_type\":\"login\",\"name1\":\"" + as.globals.name1 + "\",\"name2\":\"" +
                as.globals.name2 + "\",\"game_type\":\"" + as.globals.game_type + "\",\"appver\":\"" + as.globals.getVersion() + "\",\"os\":\"ad\"}");
    }

    /*
     *ゲーム作成
     */
    public void gameCreateGps(String start_teban) {

        // The limit flag is "0" only when amazonFlg is 2, and "1" otherwise.
        String seigen_flg = "1";
        if (as.globals.amazonFlg == 2) seigen_flg = "0";

        mClient.send("{\"do_type\":\"game_create_gps\",\"seigen_flg\":\"" + seigen_flg + "\",\"id\":\"" + as.globals.id + "\",\"com_level\":\""
                + as.globals.com_level + "\",\"game_type\":\"" + as.globals.game_type + "\",\"start_teban\":\"" + start_teban + "\",\"ip\":\"" + gps.server_ip + "\"}");
    }

    /*
     *ゲームスタート
     */
    public void gameConfirm() {
        mClient.send("{\"do_type\":\"game_confirm\",\"id\":\"" + user_id + "\",\"game_type\":\"2\",\"game_id\":\"" + game_id + "\"}");
    }

    /*
     *指し手情報を送信
     */
    public void setSashite(int user_id) {
        // The id parameter hides the field, so the caller chooses whose id is sent. The time is
        // read from the on-screen text1 view. A send failure is logged with the move rather than
        // thrown, and read_flg stays 0.
        try {
            mClient.send("{\"do_type\":\"set_sashite\",\"id\":\"" + user_id + "\",\"sashite\":\"" + sashite + "\",\"game_id\":\""
                    + game_id + "\",\"tesu\":\"" + iface.tesu + "\",\"set_time\":\"" + as.text1.getText().toString() + "\"}");
        } catch (Exception ess) {
            String ex_str = ess.toString();
            ex_str = Globals.tranUrlStr(ex_str);
            new Access_Log(String.valueOf(user_id), String.valueOf(game_id), "gps_setSashite_fail_" + sashite + "_" + ex_str);

        }
    }
}
