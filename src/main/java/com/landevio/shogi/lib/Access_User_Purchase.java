/*
 * Passes the Activity_Ai instance to a new RunnableUserPurchase and starts it at once on its own
 * thread.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Activity_Ai;

public class Access_User_Purchase {

	RunnableUserPurchase userPurchaseTask=null;
	public Access_User_Purchase(Activity_Ai at) {
   		 		 
		userPurchaseTask = new RunnableUserPurchase();
		userPurchaseTask.at=at;
		new Thread(userPurchaseTask).start();
	}

}
