/*
 * Runs a game against a local engine reached through rbt._b, acting on each pass only while the
 * engine reports it is waiting, and then pausing 1 second. Status 0 configures the engine with
 * three commands 300 ms apart; status 2 creates the Interface and asks the engine to move. Status
 * 6 waits until Interface accepts the engine's move, and status 7 forwards the player's move to
 * the engine. Both alternate until mate or "resign" sets status 100, which has no case. The loop
 * ends only when running is set false from outside.
 */
package com.landevio.shogi.lib;

import android.util.Log;

/***********************************************************************
 * desc:ゲームクライアント側のメイン処理
 ***********************************************************************/

class RunnableMainThread implements Runnable {


    /**
     * Must be set before run starts, since run reads rbt._b at once.
     */
    public RunnableBonanzaThread rbt = null;
    // ステータス
    public int status = 0;
    // ネットワークインターフェイス
    public Interface iface;
    public int trun = 5;
    public boolean running = true;

    // 対局終了フラグ（trueで終了）
    boolean match_end_flg = false;

    @Override
    public void run() {

        // スレッドのループ
        while (running) {

            // 思考エンジンが待機中の場合のみ処理
            if (rbt._b != null && rbt._b.isWait()) {

                // 詰みチェック
                if (rbt._b.isGameMated()) {
                    // Both branches end the game the same way; only the logged winner differs,
                    // chosen by the engine's root turn.
                    if (rbt._b.getRootTrun() == 0) {
                        Log.d("GAME", "WIN sente");
                        match_end_flg = true;
                        status = 100;
                    } else {
                        Log.d("GAME", "WIN gote");
                        match_end_flg = true;
                        status = 100;
                    }
                }

                Log.d("GAME", "<<:" + status + ">>");

                switch (status) {
                    case 0:
                        // The 300 ms pauses separate the configuration commands sent to the
                        // engine.
                        rbt._b.setCommand("book off");
                        try {
                            Thread.sleep(300);
                        } catch (Exception ess) {
                            ess.printStackTrace();
                        }
                        rbt._b.setCommand("limit depth 1");
                        try {
                            Thread.sleep(300);
                        } catch (Exception ess) {
                            ess.printStackTrace();
                        }
                        rbt._b.setCommand("ponder on");
                        status = 2;
                        break;
                    case 1:
                        // Status 1 only sends "new" and then joins the normal flow at status 2.
                        rbt._b.setCommand("new");
                        status = 2;
                        break;
                    case 2:
                        iface = new Interface(rbt._ac, "sub_user");
                        rbt._b.setCommand("move");
                        status = 6;
                        break;
                    case 6:
                        // The engine's move is read again for the log and the resign check; status
                        // moves to 7 only once Interface accepts it.
                        if (iface.setSashite(rbt._b.CPUWay(), "", 1)) {
                            Log.d("GAME", "<<<<<<<<<<<<<<<CPU:" + rbt._b.CPUWay() + ">>>>>>>>>>>>>>>>>>");
                            if (rbt._b.CPUWay().equals("resign")) {
                                status = 100;
                                match_end_flg = true;
                            } else {
                                status = 7;
                            }
                        }
                        break;
                    case 7:
                        String sashite = iface.getSashiteFromLocal();
                        if (!sashite.equals("")) {
                            rbt._b.setCommand(sashite);
                            // A player move containing "resign" ends the game after it has been
                            // passed to the engine.
                            if (sashite.indexOf("resign") > -1) {
                                status = 100;
                                match_end_flg = true;
                            } else {
                                status = 6;
                            }
                        }
                        break;
                }

                // The flag is folded into status 100 and cleared, so it takes effect once per
                // setting.
                if (match_end_flg) {
                    status = 100;
                    match_end_flg = false;
                }

                try {
                    Thread.sleep(1000);
                } catch (Exception ess) {
                    ess.printStackTrace();
                }
            }
        }
        Log.d("JNI INNER", "RunnableMainThread finish");
    }


}
