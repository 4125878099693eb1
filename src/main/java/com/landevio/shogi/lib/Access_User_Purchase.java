package com.landevio.shogi.lib;

import com.landevio.shogi.Activity_Ai;

public class Access_User_Purchase {

	Runnable4 userPurchaseTask=null;
	public Access_User_Purchase(Activity_Ai at) {
   		 		 
		userPurchaseTask = new Runnable4();
		userPurchaseTask.at=at;
		new Thread(userPurchaseTask).start();
	}

}
