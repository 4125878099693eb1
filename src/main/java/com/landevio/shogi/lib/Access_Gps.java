/*
 * Starts a RunnableGpsMainThread for the given activity on its own thread; stop flags the match
 * end and then closes it.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Activity_Shogiban;

public class Access_Gps {

	public RunnableGpsMainThread tt = null;

	public Access_Gps(Activity_Shogiban as){

		tt = new RunnableGpsMainThread();
		tt.as = as;
		// スレッド
		new Thread(tt).start();
	}
	
	public void close(){
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		// Closes the client, clears running and drops the runnable, so a later close or stop only
		// sleeps.
		if(tt != null){
			if (tt.mClient != null){
				tt.mClient.closeConnection(0, "");
				tt.mClient.close();
				tt.mClient = null;
			}
			tt.running = false;
			tt = null;
		}
	}

	public void stop(){
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
		if(tt != null){
			tt.match_end_flg=true;
		}
		//閉じる
		close();	
	}
}
