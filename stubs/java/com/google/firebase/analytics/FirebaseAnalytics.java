// Stand-in for Firebase Analytics SDK (not served by any registry here) with only the members the app calls.
package com.google.firebase.analytics;

import android.content.Context;

/** Records nothing. */
public final class FirebaseAnalytics {
	private FirebaseAnalytics() {
	}

	public static FirebaseAnalytics getInstance(Context context) {
		return new FirebaseAnalytics();
	}
}
