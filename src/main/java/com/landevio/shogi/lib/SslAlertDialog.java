/*
 * Asks the user whether to go on after a WebView certificate error and passes the answer to the
 * SslErrorHandler: yes proceeds with the load, and no cancels it.
 */
package com.landevio.shogi.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

//証明書エラー時に続行するかを確認するダイアログ
public class SslAlertDialog {
	SslErrorHandler handler;
	Activity activity;

	public SslAlertDialog(SslErrorHandler handler, Activity activity) {
		this.handler = handler;
		this.activity = activity;
	}

	public void show() {
		// Back and outside taps cannot dismiss the dialog, so the handler always gets proceed or
		// cancel from one of the buttons.
		new AlertDialog.Builder(activity)
				.setMessage("証明書に問題があります。\n続行しますか？")
				.setPositiveButton("はい", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.proceed();
					}
				})
				.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				})
				.setCancelable(false)
				.show();
	}
}
