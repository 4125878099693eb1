// Stand-in for Google User Messaging Platform (UMP) SDK (not served by any registry here) with only the members the app calls.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
	public interface OnConsentFormLoadSuccessListener {
		void onConsentFormLoadSuccess(ConsentForm consentForm);
	}

	public interface OnConsentFormLoadFailureListener {
		void onConsentFormLoadFailure(FormError formError);
	}

	private UserMessagingPlatform() {
	}

	public static ConsentInformation getConsentInformation(Context context) {
		return new ConsentInformation();
	}

	/** Consent is already obtained, so no form is shown and the listener gets null. */
	public static void loadAndShowConsentFormIfRequired(Activity activity,
			ConsentForm.OnConsentFormDismissedListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
	}

	public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
		ConsentForm.showDialog(activity, listener);
	}

	public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
			OnConsentFormLoadFailureListener onFailure) {
		new Handler(Looper.getMainLooper()).post(() -> onSuccess.onConsentFormLoadSuccess(new ConsentForm()));
	}
}
