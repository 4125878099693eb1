// Stand-in for Google Play Billing Library (not served by any registry here) with only the members the app calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);

	void onBillingServiceDisconnected();
}
