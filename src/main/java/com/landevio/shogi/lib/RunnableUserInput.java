/*
 * Registers a new user for Name_input with a create_user request carrying the nickname being
 * entered. On ok the id, limits and menu comment go into Globals and the screen closes. notice
 * means the nickname is taken, so the screen stays open with a message. Any other reply shows an
 * error and closes, and a failed access only shows a communication error.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Name_input;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

//新規ユーザー登録
class RunnableUserInput extends Access_BaseModule implements Runnable {
	HttpClient client = new DefaultHttpClient();
	String do_type;
	Name_input in;
	
	@Override
	public void run() {
			if(webAccess(createUrl("create_user"))){
				if(result[0].equals("ok")){
					//正常
					in.globals.id = result[1];
					// These Globals fields are written on this worker thread before the close is
					// posted to the UI thread.
					in.globals.max_taisen_count=Integer.parseInt(result[2]);
					in.globals.max_expire_date=Integer.parseInt(result[3]);
					in.globals.menu_comment1=result[4];
					in.handler.post(new Runnable() {
						public void run() {
							in.close();
						}
					});
				}else if(result[0].equals("notice")){
					// Even on notice, the id from the reply is stored in Globals.
					in.globals.id = result[1];
					//同じニックネームのユーザーがいます
					in.handler.post(new Runnable() {
						public void run() {
							in.showMessage("そのニックネームは使用されています。\n異なる名前にご変更ください。");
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
 
       	if(do_type.equals("create_user")){
			url= base_url +"?do_type=create_user&id=" +  in.globals.id + "&name1=" + in.globals.name1
					+ "&name2=" + in.name2_tmp ;
    	}

        return url;
    }
    
}
