/*
 * Copies id, game_id and name into a new RunnableLog and starts it on its own thread.
 */
package com.landevio.shogi.lib;

public class Access_Log {
	
	RunnableLog logTask = null;

	public Access_Log(String id,String game_id,String name){
   		 		 
		logTask = new RunnableLog();
		logTask.id = id;
		logTask.game_id = game_id;
		logTask.name = name;
		new Thread(logTask).start();
	}
}
