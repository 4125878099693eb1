/*
 * Runs one alive check against the game server on a background thread and acts on the reply.
 * webAccess returns an error code, empty on success, and fills result. An ok reply clears the
 * retry counter, then either reconnects (third field getfail) or takes a new alive wait time from
 * the second field. "end" and "end1" end the game for the main or sub side on the UI thread, and a
 * failed access counts retries until it ends the game as a timeout.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Activity_Shogiban;
import com.landevio.shogi.Globals;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

//alive 処理
class RunnableAlive extends Access_BaseModule2 implements Runnable {
	HttpClient client = new DefaultHttpClient();
	Activity_Shogiban at;
	Interface iface;
	String url;
	String server_ip;
	String code = "";
	
	@Override
	public void run() {
		// code is kept in a field so the Runnable posted on the error path can put it into the log
		// name.
		code = webAccess(url, server_ip);
		if(code.equals("")) {
			if(result[0].equals("ok")){
				//正常
				try{
					// If reaching the taisen thread through globals throws, only a log entry is
					// sent, and the rest of the reply is still handled.
					at.globals.ts.taisenThread.retry_alive_flg=0;
				}catch(Exception e){
					new Access_Log("0","0","alive_err");
				}
				if(!result[1].equals("")){
					//３要素目が getfail になっていて再接続が必要な場合
					if(result.length>=3 && result[2].equals("getfail")){
						at.globals.ts.taisenThread.connectServer();
						System.out.println("connectServer from alive");
						new Access_Log(String.valueOf(at.globals.id),String.valueOf(at.globals.game_id), "retry_from_alive");
					}else{
						try{
							// A non-numeric second field leaves alive_wait_time as it was.
							int alive_wait_time = Integer.parseInt(result[1]);
							at.globals.ts.taisenThread.alive_wait_time=alive_wait_time;
						}catch(Exception e){
						}
					}
				}
			}else if(result[0].equals("end")){
				at.handler.post(new Runnable() {
					public void run() {
						//対局終了、対局終了処理
						iface.setExceptionEnd("main","resigntimeout");
					}
				});
			}else if(result[0].equals("end1")){
				at.handler.post(new Runnable() {
					public void run() {
						//対局終了、対局終了処理
						iface.setExceptionEnd("sub","resigntimeout");
					}
				});
			}
		}else{
			//エラー発生
			at.handler.post(new Runnable() {
			@Override
				public void run() {
					try{
						// Counter values 0 and 1 only log a retry, so the third failure in a row
						// with no ok in between ends the game. Example: with the counter at 2 this
						// logs alive_fail, calls setExceptionEnd, and the counter becomes 3.
						if(at.globals.ts.taisenThread.retry_alive_flg<2){
							new Access_Log(String.valueOf(at.globals.id),String.valueOf(at.globals.game_id), "alive_retry_on_err_" + code);
						}else{
							new Access_Log(String.valueOf(at.globals.id),String.valueOf(at.globals.game_id), "alive_fail_on_err_" + code);
							iface.setExceptionEnd("main", "resigntimeout");
						}
						at.globals.ts.taisenThread.retry_alive_flg++;
					}catch(Exception e){
						String excp_message = Globals.tranUrlStr(e.toString());
						new Access_Log(String.valueOf(at.globals.id),String.valueOf(at.globals.game_id), "alive_fail_on_excp_" + excp_message);
					}
				}
			});
		}
	}
}
