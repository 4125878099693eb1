/*
 * Passes the Activity_Ai instance to a new RunnableUserGetAi and runs it on a separate thread.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Activity_Ai;

public class Access_User_Get_Ai {

	RunnableUserGetAi userGetAiTask=null;
	public Access_User_Get_Ai(Activity_Ai at) {
   		 		 
		userGetAiTask = new RunnableUserGetAi();
		userGetAiTask.at=at;
		new Thread(userGetAiTask).start();
	}

}
