package com.landevio.shogi.lib;

import com.landevio.shogi.Name_input;

public class Access_User_Input {

	Runnable1 userInputTask=null;
	public Access_User_Input(Name_input in) {
   		 		 
		userInputTask = new Runnable1();
		userInputTask.in=in;
		new Thread(userInputTask).start();
	}
}
