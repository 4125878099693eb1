/*
 * Logs the user in for Activity_Top and acts on the outcome. An ok reply copies the account fields
 * into Globals on the UI thread, then refreshes and loads the menu. Any other reply opens name
 * entry, with or without a password depending on name_input_type. A 418 status shows a maintenance
 * notice, and any other failure shows a connection error, each dismissing the progress dialog.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Activity_Top;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

// ログイン処理
class RunnableUserGet extends Access_BaseModule implements Runnable {

	Activity_Top at;
	HttpClient client = new DefaultHttpClient();

	@Override
	public void run() {

		if (webAccess(createUrl("login")) ) {
			// 下のログ送信がresultを書き換えるので、UIスレッドには写しを渡す
			final String[] result = this.result.clone();
			if (result[0].equals("ok")) {
				at.handler.post(new Runnable() { public void run() {

					at.globals.id = result[1];
					at.globals.purchase_date = result[3];
					// Field 2 is skipped, and fields 4, 5, 6 and 8 are parsed as integers.
					at.globals.taisen_count = Integer.parseInt(result[4]);
					at.globals.max_taisen_count = Integer.parseInt(result[5]);
					at.globals.max_expire_date = Integer.parseInt(result[6]);
					at.globals.menu_comment1 = result[7];
					at.globals.machi_cnt = Integer.parseInt(result[8]);
					at.globals.password = result[9];
					at.globals.menu_comment2 = result[10];

					at.updateUi();
					at.load_avtivity();
				}});
			}
			else {
				// 名前の入力（入力タイプによりパスワード入力付き）
				at.handler.post(new Runnable() { public void run() {
					if ( at.globals.name_input_type == 0){
						at.Input_name(at.globals.game_type);
					}
					else {
						at.Input_name_pass(at.globals.game_type);
					}
				}});

			}

			// log送信処理
			String createUrl = put_buffer();

			System.out.println(readLogs());

			// The URL from put_buffer is requested only when it contains send_log. Its reply goes
			// into this.result, which is why the UI Runnable above reads a copy.
			if (createUrl.indexOf("send_log") != -1){
				webAccess(createUrl);
			}

		}
		else if (status_code == 418){
			at.handler.post(new Runnable(){ public void run() {
				at.globals.progress_dlg.dismiss();
				at.dialog_confirmok.show("メンテナンス中です。\n詳細は「お知らせ」をご確認ください。");
			}});
			// The short sleep runs on this worker thread after the dialog has been posted.
			try { Thread.sleep(100); } catch(InterruptedException e) {}
		}
		else {
			at.handler.post(new Runnable(){ public void run() {
				at.globals.progress_dlg.dismiss();
				at.dialog_confirmok.show("サーバーに接続できません。\n端末のネットワーク設定をご確認ください。\n\nサーバー側の問題の場合、\n「お知らせ」に詳細が表示されます。");
			}});
			try { Thread.sleep(100); } catch(InterruptedException e) {}
		}
	}

	public String createUrl(String do_type) {
		String url = "";

		if ( do_type.equals("login")) {
			// koma_id=top marks this login as coming from the top screen, and only this login
			// sends appver.
			url = base_url+"?do_type=login&id="+at.globals.id+"&name1="+at.globals.name1+"&name2="+at.globals.name2+"&koma_id=top&seigen_flg="+at.globals.amazonFlg+"&appver="+at.globals.getVersion();
		}
		return url;
	}
}
