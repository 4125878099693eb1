package com.landevio.shogi.lib;

import com.landevio.shogi.Activity_Shogiban;

public class Access_Gps_Fail {

	Runnable8 gpsFailTask=null;
	public Access_Gps_Fail(Activity_Shogiban as) {

		gpsFailTask = new Runnable8();
		gpsFailTask.as=as;
		new Thread(gpsFailTask).start();

	}
}
