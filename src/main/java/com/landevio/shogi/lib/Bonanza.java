/*
 * Loads the native bonanza library and starts a RunnableBonanzaThread bound to the activity;
 * restart rebinds a new activity and sets mt.status on that runnable to 1.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Activity_Shogiban;

public class Bonanza {

	RunnableBonanzaThread engineThread = null;

	public Bonanza(Activity_Shogiban as){
		System.loadLibrary("bonanza");
		engineThread = new RunnableBonanzaThread();
		engineThread._ac = as;
		new Thread(engineThread).start();
	}
	
	public void restart(Activity_Shogiban as){
		engineThread._ac = as;
		engineThread.mt.status = 1;
		
	}
	
}
