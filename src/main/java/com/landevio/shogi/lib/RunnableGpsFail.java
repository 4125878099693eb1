/*
 * Reports a GPS engine failure to the game server. run() sends one GET with do_type=gps_fail, the
 * player's com_level and the backup GPS address in the sashite field, and ignores the reply.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Activity_Shogiban;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

// GPSエラー情報をサーバーに送信
class RunnableGpsFail extends Access_BaseModule implements Runnable  {

	Activity_Shogiban as;
	HttpClient client = new DefaultHttpClient();

	public RunnableGpsFail() {
	}

	@Override
	public void run() {
		webAccess(createUrl());
	}

	public String createUrl() {

		return base_url+"?do_type=gps_fail&com_level="+as.globals.com_level+"&sashite="+Setting.gps_backup;
	}
}
