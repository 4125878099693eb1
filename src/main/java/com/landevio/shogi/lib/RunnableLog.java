/*
 * Sends one log entry to the game server. run() issues a GET with do_type=send_log, the user and
 * game ids, and the entry's name in the sashite parameter, and does not check the reply.
 */
package com.landevio.shogi.lib;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

// ログを送信
class RunnableLog extends Access_BaseModule implements Runnable {

	String id;
	String game_id;
	String name;

	HttpClient client = new DefaultHttpClient();

	public RunnableLog() {
	}

	@Override
	public void run() {
		webAccess(createUrl());
	}

	public String createUrl() {

		return base_url+"?do_type=send_log&id="+id+"&game_id="+game_id+"&sashite="+name;
	}
}
