/*
 * Shows a message in the Activity_Top panel ll1, which the constructor hides, with an OK button
 * that hides it again; each show call replaces the button's click listener.
 */
package com.landevio.shogi.lib;

import android.view.View;

import com.landevio.shogi.Activity_Top;

public class Dialog_ConfirmOK {

	Activity_Top at;

    public Dialog_ConfirmOK(final Activity_Top at) {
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
