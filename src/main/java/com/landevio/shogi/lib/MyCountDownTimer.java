/*
 * Drives the game clocks. On each tick it shows the remaining time on the clock of the side to
 * move. At 0:00 it ends the main user's turn by timeout, or marks the opponent's timeout in game
 * type 1. It also gives a clock a caution background once its minute digit reaches 0. In game type
 * 1 it counts ticks with no move from the opponent, and in versus games it shows or hides an
 * alert.
 */
package com.landevio.shogi.lib;

import android.os.CountDownTimer;
import android.view.View;

import com.landevio.shogi.Activity_Shogiban;

/**
* CountDownTimer クラスを拡張したクラス
*/
public class MyCountDownTimer extends CountDownTimer
{
	Activity_Shogiban as;
	/**
	 * flg1 and flg2 keep each caution background from being set more than once.
	 */
	boolean flg1;
	boolean flg2;
	/**
	 * wait_tesu is the move count seen on earlier ticks; wait_time counts ticks since that count
	 * last changed.
	 */
	int wait_tesu;
	int wait_time;

	/**
	* コンストラクタ
	* @param millisInFuture The number of millis in the future from the call to {@link #start()} until the countdown is done and {@link #onFinish()} is called.
	* @param countDownInterval The interval along the way to receive {@link #onTick(long)} callbacks.
	*/
	public MyCountDownTimer(long millisInFuture, long countDownInterval, Activity_Shogiban as){
		super(millisInFuture, countDownInterval);
		this.as=as;
		flg1=false;
		flg2=false;
		wait_tesu=0;
		wait_time=0;
	}

	@Override
	public void onFinish(){
		//処理なし
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		// カウントダウン処理
		String s = Long.toString((millisUntilFinished / 1000)/60)+":"+keta_tran(Long.toString((millisUntilFinished / 1000)%60));
		if(as.shogi.dm.teban.equals("main_user"))as.text1.setText(s);
		if(as.shogi.dm.teban.equals("sub_user"))as.text2.setText(s);

		if(s.equals("0:00") && as.shogi.dm.teban.equals("main_user")){
			as.shogi.dm.sashite="resigntimeup";
			as.Teban_change(as.shogi.dm.aite(),"");
		}
		if(s.equals("0:00") && as.shogi.dm.teban.equals("sub_user") && as.globals.game_type==1){
			as.globals.gps.tt.gps.sashite_new="resigntimeup";
		}
		
		// The first character is the minute digit, so "0" means under one minute remains on that
		// clock.
		if(!flg1 && String.valueOf(as.text1.getText().charAt(0)).equals("0")){
			as.ll_tokei1.setBackgroundDrawable(as.drawable_caution_time);
			flg1=true;
		}
		if(!flg2 && String.valueOf(as.text2.getText().charAt(0)).equals("0")){
			as.ll_tokei2.setBackgroundDrawable(as.drawable_caution_time);
			flg2=true;
		}
		
		// Any exception thrown while reaching these nested fields is swallowed, so a tick always
		// goes on to the next block.
		try{
			if(as.globals.game_type==1 && as.shogi.dm.teban.equals("sub_user")){
				System.out.println("aaaa wait_tesu="+wait_tesu);
				System.out.println("aaaa wait_time="+wait_time);
				//相手の手番で手数が進まないまま一定回数経過したら時間切れ扱いにする
				if(wait_tesu==as.shogi.dm.tesu){
					wait_time+=1;
					// After 300 ticks with no new move, the opponent is timed out as
					// "resigntimeup1" and an access log entry is made; the real time this takes
					// depends on countDownInterval.
					if(wait_time==300){
						as.globals.gps.tt.read_flg=1;
						as.globals.gps.tt.gps.sashite_new="resigntimeup1";
						new Access_Log(String.valueOf(as.globals.id),String.valueOf(as.globals.game_id), "resigntimeup1");
						System.out.println("aaaa sashite_new="+as.globals.gps.tt.gps.sashite_new);
					}
				}else{
					wait_tesu=as.shogi.dm.tesu;
					wait_time=0;
				}
				
			}
		}catch(Exception e){
			//do nothing
		}
		
		
		try{
			if(as.globals.game_type==as.globals.game_type_taisen){
				// The alert is shown while alive_wait_time is above 15 and hidden otherwise.
				if(as.globals.ts.taisenThread.alive_wait_time>15){
					as.alerm22.setVisibility(View.VISIBLE);
				}else{
					as.alerm22.setVisibility(View.INVISIBLE);
				}
			}
		}catch(Exception e){
			//do nothing
		}
	}

	/**
	 * Pads a one-digit seconds value, as "5" → "05".
	 */
	public String keta_tran(String s1){
		if(s1.length()==1){
			s1="0"+s1;
		}
		return s1;
	}
}
