/*
 * Passes the Name_Pass_input instance to a new RunnableUserPassInput and starts it at once on a
 * separate background thread.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Name_Pass_input;

public class Access_User_Pass_Input {

	RunnableUserPassInput userPassInputTask=null;
	public Access_User_Pass_Input(Name_Pass_input in) {
   		 		 
		userPassInputTask = new RunnableUserPassInput();
		userPassInputTask.in=in;
		new Thread(userPassInputTask).start();
	}
}
