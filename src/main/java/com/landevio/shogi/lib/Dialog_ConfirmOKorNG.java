/*
 * Shows a two-button confirmation panel on the board activity. The panel starts hidden. Each call
 * to show sets the message, re-enables both buttons, replaces their labels and click handlers by
 * type, then makes the panel visible. Type 0 offers a rematch or a return to the title; type 1
 * asks whether to resign.
 */
package com.landevio.shogi.lib;

import android.view.View;

import com.landevio.shogi.Activity_Shogiban;

public class Dialog_ConfirmOKorNG {
	Activity_Shogiban as;
	public Dialog_ConfirmOKorNG(final Activity_Shogiban as){
		this.as = as;
		as.ll3.setVisibility(View.INVISIBLE);
	}
	//type=0の場合は再対局、=1の場合は投了
	public void show(final int type,String message) {
		as.ll3_txt1.setText(message);
		as.ll3_btn1.setEnabled(true);
		as.ll3_btn2.setEnabled(true);
		if(type==0){
			//再対局
			as.ll3_btn1.setText("再対局");
			as.ll3_btn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Both buttons are disabled first, so a second tap cannot run service_load or
					// service_close again before the panel hides.
					as.ll3_btn1.setEnabled(false);
					as.ll3_btn2.setEnabled(false);
					as.service_load(false);
					as.ll3.setVisibility(View.INVISIBLE);
					// If the promotion panel is still open, it is closed here and the board lock
					// it set is released.
					if(as.ll2.getVisibility()==View.VISIBLE){
						System.out.println("bbbbb");
						as.ban_lock_flg=false;
						as.ll2.setVisibility(View.INVISIBLE);
					}
				}});
			as.ll3_btn2.setText("タイトルに戻る");
			as.ll3_btn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					as.ll3_btn1.setEnabled(false);
					as.ll3_btn2.setEnabled(false);
					as.service_close();
					as.ll3.setVisibility(View.INVISIBLE);
				}});
		}else if(type==1){
			//投了
			as.ll3_btn1.setText("はい");
			as.ll3_btn1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Resigning stores "resigntoryo" as the move and passes the turn to the
						// opponent through Teban_change; this handler leaves the panel itself
						// visible.
						as.shogi.dm.sashite="resigntoryo";
						as.Teban_change(as.shogi.dm.aite(),"");
					}
				});
			as.ll3_btn2.setText("いいえ");
			as.ll3_btn2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						as.ll3.setVisibility(View.INVISIBLE);
					}
				});
		}
		as.ll3.setVisibility(View.VISIBLE);
	}
}
