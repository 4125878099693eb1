/*
 * Wires the promote and don't-promote buttons once in the constructor. show locks the board and
 * reveals the panel. Both buttons unlock the board, hide the panel, finish the pending move with
 * komaIdo2 using the drag state kept in the activity's dragged_id and tmp_ fields, redraw, and
 * pass the turn. Only the first button calls doNari before the move.
 */
package com.landevio.shogi.lib;

import android.view.View;

import com.landevio.shogi.Activity_Shogiban;

public class Dialog_NariConfirm {
	Activity_Shogiban as;
	public Dialog_NariConfirm(final Activity_Shogiban as){
		this.as = as;
		as.ll2.setVisibility(View.INVISIBLE);
		as.ll2_btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				as.ban_lock_flg=false;
				as.ll2.setVisibility(View.INVISIBLE);
				as.shogi.dm.doNari(as.dragged_id);
				as.shogi.komaIdo2(as.shogi.dm, as.dragged_id, as.tmp_dragged_kifu,as.tmp_nariconfirm,as.tmp_tsumiCheck);
				as.update_all();
				as.Teban_change(as.shogi.dm.aite(),"");
			}});
		as.ll2_btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				as.ban_lock_flg=false;
				as.ll2.setVisibility(View.INVISIBLE);
				as.shogi.komaIdo2(as.shogi.dm, as.dragged_id, as.tmp_dragged_kifu,as.tmp_nariconfirm,as.tmp_tsumiCheck);
				as.update_all();
				as.Teban_change(as.shogi.dm.aite(),"");
			}});
	}
	public void show() {
		// ban_lock_flg stays true until one of the two buttons is pressed, or until the rematch
		// button of the confirmation dialog clears it.
		as.ban_lock_flg=true;
		as.ll2.setVisibility(View.VISIBLE);
	}
}
