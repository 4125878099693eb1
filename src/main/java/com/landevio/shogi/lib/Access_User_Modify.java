package com.landevio.shogi.lib;

import com.landevio.shogi.Name_edit;

public class Access_User_Modify {

	Runnable2 userModifyTask=null;
	public Access_User_Modify(Name_edit in) {
   		 		 
		userModifyTask = new Runnable2();
		userModifyTask.in=in;
		new Thread(userModifyTask).start();
	}
}
