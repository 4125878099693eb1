/*
 * Connects a move exchange with the activity. Work on the activity is posted to the activity's
 * handler, so callers can run on another thread. The counter tesu holds how many moves have been
 * exchanged. It is compared with the board's dm.tesu to decide when a remote move is accepted and
 * when a local move is ready to send.
 */
package com.landevio.shogi.lib;

import android.graphics.Color;
import android.os.Handler;

import com.landevio.shogi.Activity_Shogiban;

public class Interface {
	Activity_Shogiban as;
	public Handler mHandler;
	public int tesu = 0;//指し手をやり取りする度にプラスされる
	public String old_sashite = "";


	public Interface(final Activity_Shogiban as, final String sente){
		this.as = as;

		mHandler = as.handler;
		// Posting defers the first Teban_change, with sente as the side to move, until the
		// activity's handler runs it.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				as.Teban_change(sente,"");
			}
		});
	}
	
	public boolean setSashite(final String sashite, final String set_time2, int next_flg){
		//相手の指し手と、相手の指し手をセットするための準備が完了しているときに true とする
		if(sashite!=null && as.shogi.dm.tesu==tesu && !sashite.equals(old_sashite) ){
			if(next_flg==0){
				as.shogi.dm.renzoku=1;
			}
			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					as.globals.tran_start();
					as.commandFromCom1(sashite);
					as.globals.tran_end();
				}
			});
			
			//次の処理まで小休止を入れる
			try {Thread.sleep(300);} catch (InterruptedException e) { }
			// The second command is posted 300 ms after the first because of the sleep above,
			// which also blocks the calling thread for that time.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					as.globals.tran_start();
					as.commandFromCom2(sashite,set_time2);
					as.globals.tran_end();
				}
			});
			tesu+=1;
			old_sashite=sashite;
			return true;
		}
		return false;
	}
	
	public String getSashiteFromLocal(){//ローカルの指し手を取得出来るようなら
		// A local move is ready once the board is one ahead of the counter. Example: tesu 5,
		// dm.tesu 6 → returns dm.sashite and tesu becomes 6, so the same move is not returned
		// twice.
		if(as.shogi.dm.tesu==(this.tesu+1)){
			this.tesu+=1;
			return as.shogi.dm.sashite;
		}else{
			return "";
		}
	}
	
	//対局を例外的に終了させる
	public void setExceptionEnd(final String lose_user, final String sashite){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				as.globals.tran_start();
				as.Game_end(lose_user,sashite);
				as.globals.tran_end();
			}
		});
	}
	
	public void setOshirase(final String message){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				as.text91.setText(message);
				as.text91.setTextColor(Color.parseColor("#FFff0000"));
			}
		});
	}
	//相手の残り時間をセット
	public void setTime(String times){
		as.globals.aite_time=times;
	}
}
