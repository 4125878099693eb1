/*
 * Logs in with nickname and password for Name_Pass_input. On ok the id, limits and menu comment
 * from the reply go into Globals and the screen closes. notice stores the returned id but shows an
 * error and stays open. Any other reply shows an error and closes, and a failed access shows a
 * communication error.
 */
package com.landevio.shogi.lib;

import android.net.Uri;

import com.landevio.shogi.Name_Pass_input;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

//ログイン（ユーザー名＋パスワード）

class RunnableUserPassInput extends Access_BaseModule implements Runnable {
	HttpClient client = new DefaultHttpClient();
	String do_type;
	Name_Pass_input in;
	
	@Override
	public void run() {
		if(webAccess(createUrl("login_user_pass"))){
			if(result[0].equals("ok")){
				//正常
				in.globals.id=result[1];
				// Fields 2 and 3 are parsed as integers, the same layout create_user's reply is
				// read with.
				in.globals.max_taisen_count=Integer.parseInt(result[2]);
				in.globals.max_expire_date=Integer.parseInt(result[3]);
				in.globals.menu_comment1=result[4];
				in.handler.post(new Runnable() {
					public void run() {
						in.close();
					}
				});
			}else if(result[0].equals("notice")){
				in.globals.id = result[1];
				in.handler.post(new Runnable() {
					public void run() {
						in.showMessage("エラー発生");
					}
				});	
			}else{
				//エラー発生
				in.handler.post(new Runnable() {
					public void run() {
						in.showMessage("エラー発生");
						in.close();
					}
				});	
			}
		}else{
			//エラー発生
			in.handler.post(new Runnable() {
				public void run() {
					in.showMessage("通信エラー発生。");
				}
			});	
		}
	}
    public String createUrl(String do_type){
    	String url = "";
 
       	if(do_type.equals("login_user_pass")){
			// Only the password passes through Uri.encode, and name2_tmp goes into the query as
			// typed.
			url= base_url +"?do_type=login_user_pass&id=" +  in.globals.id + "&name1=" + in.globals.name1
					+ "&name2=" + in.name2_tmp + "&password=" + Uri.encode(in.password_tmp) ;
    	}
        return url;
    }
    
}
