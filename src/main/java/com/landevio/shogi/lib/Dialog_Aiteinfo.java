/*
 * Toggles panel ll4, which the constructor hides: opening loads a mypage3.php page for both ids
 * into ll4_web, relabels btn_aite, greys btn_toryo's text and removes text93 from layout. Closing
 * reverses this, but restores white text only when shogi.dm.teban ends in main_user and shows
 * text93 only when game_type is 1.
 */
package com.landevio.shogi.lib;

import android.graphics.Color;
import android.view.View;

import com.landevio.shogi.Activity_Shogiban;

public class Dialog_Aiteinfo {

	Activity_Shogiban as;

    public Dialog_Aiteinfo(final Activity_Shogiban as) {
        this.as = as;
        as.ll4.setVisibility(View.INVISIBLE);
    }

public void show() {
    if(as.ll4.getVisibility()==View.VISIBLE){
        as.btn_aite.setText("相手\n情報");
      	as.ll4.setVisibility(View.INVISIBLE);
      	if(as.shogi.dm.teban.endsWith("main_user")){
      		as.btn_toryo.setTextColor(Color.parseColor("#FFffffff"));
      	}
		if(as.globals.game_type==1){
			as.text93.setVisibility(View.VISIBLE);
		}
       
    } else {
        as.btn_aite.setText("閉じる");
   		as.ll4.setVisibility(View.VISIBLE);
        as.ll4_web.loadUrl("https://"+Setting.webaddr+"/mypage3.php?vavt=1&id="+as.globals.id+"&id2="+as.globals.game_id);
   		as.btn_toryo.setTextColor(Color.parseColor("#FF999999"));
		as.text93.setVisibility(View.GONE);
    }
}
}
