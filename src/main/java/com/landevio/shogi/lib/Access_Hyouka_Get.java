/*
 * Hands the given activity to a new RunnableHyoukaGet and runs it on a separate thread.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Activity_Shogiban;

public class Access_Hyouka_Get {

	RunnableHyoukaGet hyoukaTask=null;
	public Access_Hyouka_Get(Activity_Shogiban as) {
   		 		 
		hyoukaTask = new RunnableHyoukaGet();
		hyoukaTask.as=as;
		new Thread(hyoukaTask).start();
	}
}
