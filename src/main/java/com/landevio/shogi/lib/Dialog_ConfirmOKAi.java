/*
 * Displays a message in panel ll1 of Activity_Ai, hidden by the constructor, with an OK button
 * that hides it again; every show call installs a fresh click listener.
 */
package com.landevio.shogi.lib;

import android.view.View;

import com.landevio.shogi.Activity_Ai;

public class Dialog_ConfirmOKAi {

	Activity_Ai at;

    public Dialog_ConfirmOKAi(final Activity_Ai at) {
        this.at = at;
        at.ll1.setVisibility(View.INVISIBLE);
    }

    public void show(String message) {
    	at.ll1_txt1.setText(message);
    	at.ll1_btn1.setText("OK");
    	at.ll1_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	at.ll1.setVisibility(View.INVISIBLE);
            }
    	});

		at.ll1.setVisibility(View.VISIBLE);
    }

}
