/*
 * Logs the user in for Activity_Ai. An ok reply copies the account fields into Globals, then
 * refreshes and loads the screen on the UI thread. Any other reply opens name entry. A failed
 * access dismisses the AI progress dialog and shows a connection error.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Activity_Ai;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

// ログイン処理
class RunnableUserGetAi extends Access_BaseModule implements Runnable {

	Activity_Ai at;
	HttpClient client = new DefaultHttpClient();

	@Override
	public void run() {

		if (webAccess(createUrl("login")) ) {
			// Unlike the top-screen login, fields 9 and 10 (password and menu_comment2) are not
			// read here.
			if (result[0].equals("ok")) {
				at.handler.post(new Runnable() { public void run() {

					at.globals.id = result[1];
					at.globals.purchase_date = result[3];
					at.globals.taisen_count = Integer.parseInt(result[4]);
					at.globals.max_taisen_count = Integer.parseInt(result[5]);
					at.globals.max_expire_date = Integer.parseInt(result[6]);
					at.globals.menu_comment1 = result[7];
					at.globals.machi_cnt = Integer.parseInt(result[8]);

					at.updateUi();
					at.load_avtivity();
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

		if ( do_type.equals("login")) {
			// koma_id=ai sets this login apart from the top screen's, which sends top plus appver.
			url = base_url+"?do_type=login&id="+at.globals.id+"&name1="+at.globals.name1+"&name2="+at.globals.name2+"&koma_id=ai&seigen_flg="+at.globals.amazonFlg;
		}
		return url;
	}
}
