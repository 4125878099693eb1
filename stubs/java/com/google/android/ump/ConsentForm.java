// Stand-in for Google User Messaging Platform (UMP) SDK (not served by any registry here) with only the members the app calls.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

public final class ConsentForm {
	public interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError formError);
	}

	ConsentForm() {
	}

	public void show(Activity activity, OnConsentFormDismissedListener listener) {
		showDialog(activity, listener);
	}

	/** The stand-in form: a plain dialog; closing it reports a dismissal without error. */
	static void showDialog(Activity activity, OnConsentFormDismissedListener listener) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("プライバシー設定")
				.setMessage("これは同意管理(UMP)のスタンドインです。変更できる設定はありません。")
				.setPositiveButton("閉じる", null)
				.create();
		dialog.setOnDismissListener(d -> {
			if (listener != null) {
				listener.onConsentFormDismissed(null);
			}
		});
		dialog.show();
	}
}
