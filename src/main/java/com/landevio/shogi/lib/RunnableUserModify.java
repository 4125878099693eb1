/*
 * Changes the nickname for Name_edit with an update_user request carrying name2_tmp. On ok the
 * screen closes, and notice means the nickname is taken. Any other reply or a failed access shows
 * an error, and in those three cases the screen stays open.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Name_edit;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

//ニックネーム変更
class RunnableUserModify extends Access_BaseModule implements Runnable {
	HttpClient client = new DefaultHttpClient();
	String do_type;
	Name_edit in;
	
	@Override
	public void run() {
		if(webAccess(createUrl("update_user"))){
			if(result[0].equals("ok")){
				//正常
				in.handler.post(new Runnable() {
					public void run() {
						in.close();
					}
				});
			}else if(result[0].equals("notice")){
				//同じニックネームのユーザーがいます
				in.handler.post(new Runnable() {
					public void run() {
						in.showMessage("そのニックネームは使用されています。\n異なる名前にご変更ください。");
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
 
       	if(do_type.equals("update_user")){
    		// The nickname in Globals is not updated by this class, only sent from name2_tmp.
    		url= base_url +"?do_type=update_user&id=" +  in.globals.id + "&name1=" + in.globals.name1
					+ "&name2=" + in.name2_tmp;
    	}

        return url;
    }
    
}
