/*
 * Passes the Name_input instance to a new RunnableUserInput and runs it on its own thread.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Name_input;

public class Access_User_Input {

	RunnableUserInput userInputTask=null;
	public Access_User_Input(Name_input in) {
   		 		 
		userInputTask = new RunnableUserInput();
		userInputTask.in=in;
		new Thread(userInputTask).start();
	}
}
