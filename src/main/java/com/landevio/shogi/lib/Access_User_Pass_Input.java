package com.landevio.shogi.lib;

import com.landevio.shogi.Name_Pass_input;

public class Access_User_Pass_Input {

	Runnable14 userPassInputTask=null;
	public Access_User_Pass_Input(Name_Pass_input in) {
   		 		 
		userPassInputTask = new Runnable14();
		userPassInputTask.in=in;
		new Thread(userPassInputTask).start();
	}
}
