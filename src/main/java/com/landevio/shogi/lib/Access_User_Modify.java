/*
 * Passes the Name_edit instance to a new RunnableUserModify and starts it on its own thread.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Name_edit;

public class Access_User_Modify {

	RunnableUserModify userModifyTask=null;
	public Access_User_Modify(Name_edit in) {
   		 		 
		userModifyTask = new RunnableUserModify();
		userModifyTask.in=in;
		new Thread(userModifyTask).start();
	}
}
