/*
 * Packs the given activity, interface, URL and server IP into a new RunnableAlive and starts it at
 * once on its own thread.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Activity_Shogiban;

public class Access_Alive {

	RunnableAlive aliveTask = null;

	public Access_Alive(Activity_Shogiban at ,Interface iface,String url,String server_ip){
   		 		 
		aliveTask = new RunnableAlive();
		aliveTask.at=at;
		aliveTask.iface=iface;
		aliveTask.url = url;
		aliveTask.server_ip = server_ip;
		new Thread(aliveTask).start();
	}
}
