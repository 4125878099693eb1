/*
 * Records a purchase on the game server for Activity_Ai. An ok reply stores the purchase date from
 * field 1 and refreshes the screen, and any other reply opens name entry. A failed access
 * dismisses the progress dialog, shows a connection error, and then sleeps this worker thread for
 * two seconds.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Activity_Ai;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

// 購入処理
class RunnableUserPurchase extends Access_BaseModule implements Runnable {

	Activity_Ai at;
	HttpClient client = new DefaultHttpClient();

	@Override
	public void run() {

		if (webAccess(createUrl("purchase")) ) {
			if (result[0].equals("ok")) {
				at.handler.post(new Runnable() { public void run() {
					at.globals.purchase_date = result[1];
					at.updateUi();
				}});
			}
			else {
				at.handler.post(new Runnable() { public void run() {
					at.Input_name(at.globals.game_type);
				}});
			}
		}
		else {
			at.handler.post(new Runnable() { public void run() {
				// プログレス・ダイアログを停止
				at.globals.progress_dlg_ai.dismiss();
				// 失敗ダイアログ表示
				at.dialog_confirmok.show("サーバーに接続できません。\n3GもしくはWifiにて\nネット接続可能にしてください");
			}});
			// 少し待って返す（UIスレッドではなくこのスレッドで）
			try { Thread.sleep(2000); } catch(InterruptedException e) {}
		}
	}

	public String createUrl(String do_type) {
		String url = "";

		if ( do_type.equals("purchase")) {
			// Only id, name1 and name2 are sent, so nothing about the purchase itself goes to the
			// server.
			url = base_url+"?do_type=purchase&id="+at.globals.id+"&name1="+at.globals.name1+"&name2="+at.globals.name2;
		}
		return url;
	}
}
