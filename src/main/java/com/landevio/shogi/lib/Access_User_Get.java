/*
 * Gives the Activity_Top instance to a new RunnableUserGet and starts it on its own thread.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Activity_Top;

public class Access_User_Get {

	RunnableUserGet userGetTask=null;
	public Access_User_Get(Activity_Top at) {
   		 		 
		userGetTask = new RunnableUserGet();
		userGetTask.at=at;
		new Thread(userGetTask).start();
	}

}
