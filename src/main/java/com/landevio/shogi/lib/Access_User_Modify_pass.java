/*
 * Passes the Password_edit instance to a new RunnableUserModifyPass and starts it at once on a
 * separate background thread.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Password_edit;

public class Access_User_Modify_pass {

	RunnableUserModifyPass userModifyPassTask=null;
	public Access_User_Modify_pass(Password_edit in) {
   		 		 
		userModifyPassTask = new RunnableUserModifyPass();
		userModifyPassTask.in=in;
		new Thread(userModifyPassTask).start();
	}
}
