/*
 * Starts a RunnableTaisenMainThread for the given activity and lets callers end, close or suspend
 * it through its fields.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Activity_Shogiban;

public class Access_Taisen {

	RunnableTaisenMainThread taisenThread=null;

	public Access_Taisen(Activity_Shogiban as) {
		taisenThread = new RunnableTaisenMainThread();
		taisenThread.as = as;
		// スレッド
		new Thread(taisenThread).start();
	}
	public void close() {
		if(taisenThread != null){
			if (taisenThread.mClient != null){
				// Errors while closing are ignored, so running is still cleared and the reference
				// dropped.
				try{
				taisenThread.mClient.closeConnection(0, "aaaa");
				taisenThread.mClient.close();
				}catch(Exception err){
				}
				taisenThread.mClient = null;
			}
			taisenThread.running = false;
			taisenThread = null;
		}
		
	}
	public void stop(){
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
		if(taisenThread != null){
			taisenThread.match_end_flg=true;
		}
	}
	/**
	 * Must be called before close(), which nulls the runnable these two accessors read.
	 */
	public void setSuspend(boolean sus){
		taisenThread.isSuspend=sus;
	}
	public boolean getSuspend(){
		return taisenThread.isSuspend;
	}
	
}
