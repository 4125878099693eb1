package com.landevio.shogi.lib;

import com.landevio.shogi.Password_edit;

public class Access_User_Modify_pass {

	Runnable12 userModifyPassTask=null;
	public Access_User_Modify_pass(Password_edit in) {
   		 		 
		userModifyPassTask = new Runnable12();
		userModifyPassTask.in=in;
		new Thread(userModifyPassTask).start();
	}
}
