/*
 * Once a second, steps a small state machine that first starts a RunnableMainThread linked back to
 * this object, then creates a BonanzaMain and runs it with the activity, and after that only idles
 * until running is cleared.
 */
package com.landevio.shogi.lib;

import android.util.Log;

import com.landevio.shogi.Activity_Shogiban;

import use.lib.bonanza.BonanzaMain;

class RunnableBonanzaThread implements Runnable {

    RunnableMainThread mt = null;
    public BonanzaMain _b = null;
    public Activity_Shogiban _ac = null;

    public boolean running = true;
    /**
     * 0 starts the companion thread, 1 launches the engine; any later value does nothing.
     */
    public int state = 0;

    @Override
    public void run() {

        while(running == true){

            switch(state) {

            case 0: // 初期化
                mt = new RunnableMainThread();
                mt.rbt = this;
                new Thread(mt).start();
                state++;
                break;

            case 1: // ボナンザ起動
                _b = new BonanzaMain();
                _b.bindedTest();
                // This call runs on this thread, so the loop resumes only after it returns.
                _b.bonanza(_ac);
                state++;
                break;
            }

            try {
                // Paces every pass, so clearing running ends the loop within about a second.
                Thread.sleep(1000);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("JNI INNER","RunnableBonanzaThread finish");
    }
}
