package com.landevio.android.trivialdrivesample.util;

import android.content.Intent;

/**
 * The older in-app billing helper. Purchases now go through the billing client in Activity_Ai,
 * so this helper never launches a purchase flow of its own and has no result to take.
 */
public class IabHelper {
	/**
	 * Returns true only for the result of a purchase flow this helper launched, and it launches
	 * none, so every result is left to the caller.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	// it holds nothing to release
	public void dispose() {
	}
}
