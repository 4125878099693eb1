/*
 * Hands the given activity to a new RunnableGpsFail and starts it on its own thread.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Activity_Shogiban;

public class Access_Gps_Fail {

	RunnableGpsFail gpsFailTask=null;
	public Access_Gps_Fail(Activity_Shogiban as) {

		gpsFailTask = new RunnableGpsFail();
		gpsFailTask.as=as;
		new Thread(gpsFailTask).start();

	}
}
