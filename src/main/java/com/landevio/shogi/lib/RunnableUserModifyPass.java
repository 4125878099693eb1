/*
 * Changes the password for Password_edit with an update_pass request. On ok the screen closes. A
 * notice reply, any other reply and a failed access each show an error and leave the screen open.
 */
package com.landevio.shogi.lib;

import android.net.Uri;

import com.landevio.shogi.Password_edit;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

//ユーザー パスワード更新処理

class RunnableUserModifyPass extends Access_BaseModule implements Runnable {
	HttpClient client = new DefaultHttpClient();
	String do_type;
	Password_edit in;
	
	@Override
	public void run() {
		if(webAccess(createUrl("update_pass"))){
			if(result[0].equals("ok")){
				//正常
				in.handler.post(new Runnable() {
					public void run() {
						in.close();
					}
				});
			}else if(result[0].equals("notice")){
				// notice gets the same generic error as an unknown reply.
				in.handler.post(new Runnable() {
					public void run() {
						in.showMessage("エラー発生");
					}
				});	
			}else{
				//エラー発生
				in.handler.post(new Runnable() {
				@Override
				public void run() {
					in.showMessage("エラー発生");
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
 
       	if(do_type.equals("update_pass")){
    		// Uri.encode keeps characters such as & or = in the password from splitting the query,
    		// while id and name1 go in as they are.
    		url= base_url +"?do_type=update_pass&id=" +  in.globals.id + "&name1=" + in.globals.name1
					+ "&password=" + Uri.encode(in.password_tmp) ;
    	}

        return url;
    }
    
}
