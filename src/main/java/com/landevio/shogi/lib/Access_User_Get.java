package com.landevio.shogi.lib;

import com.landevio.shogi.Activity_Top;

public class Access_User_Get {

	Runnable3 userGetTask=null;
	public Access_User_Get(Activity_Top at) {
   		 		 
		userGetTask = new Runnable3();
		userGetTask.at=at;
		new Thread(userGetTask).start();
	}

}
