/*
 * Shows a short text message in the ll1 panel and hides it again after a delay, using the Handler
 * created with this object.
 */
package com.landevio.shogi.lib;

import android.os.Handler;
import android.view.View;

import com.landevio.shogi.Activity_Shogiban;

public class Dialog_Message {
	Activity_Shogiban as;
	Handler mHandler = new Handler();
	public Dialog_Message(Activity_Shogiban as){
		this.as = as;
		as.ll1.setVisibility(View.INVISIBLE);
	}

	public void setMessage(){
	}
	public void show(String message, int wait_time) {
		// A wait_time of 0 means the default of 1000 ms.
		if(wait_time==0){
			wait_time=1000;
		}
		as.ll1_txt1.setText(message);
		as.ll1.setVisibility(View.VISIBLE);
		
		//指定時間後にメッセージを隠す（前のメッセージの予定は取り消す）
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable()  
		{
		    public void run()
		    {
		    	as.ll1.setVisibility(View.INVISIBLE);
		    }
		}, wait_time);
	}
}
