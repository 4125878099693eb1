// Stand-in for Google Play Billing Library (not served by any registry here) with only the members the app calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers "not paid": setup and queries succeed, the shop lists each requested sku, nothing is
 * owned, and every purchase flow ends cancelled. Callbacks are posted to the main thread.
 */
public final class BillingClient {
	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;

		private BillingResponseCode() {
		}
	}

	public static final class SkuType {
		public static final String INAPP = "inapp";

		private SkuType() {
		}
	}

	/**
	 * Every requested sku gets this one fixed price here, whereas the real library returns each
	 * product's own store price.
	 */
	static final String PRICE = "¥120";

	private final PurchasesUpdatedListener purchasesUpdatedListener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
		this.purchasesUpdatedListener = purchasesUpdatedListener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		private Builder() {
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * Builds even without a listener or enablePendingPurchases, where the real library's build
		 * throws; with no listener, launchBillingFlow posts nothing.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	private static BillingResult result(int responseCode) {
		return BillingResult.newBuilder().setResponseCode(responseCode).build();
	}

	public void startConnection(BillingClientStateListener listener) {
		mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
		List<SkuDetails> details = new ArrayList<>();
		for (String sku : params.getSkusList()) {
			details.add(new SkuDetails(sku, PRICE));
		}
		mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (purchasesUpdatedListener != null) {
			mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
					result(BillingResponseCode.USER_CANCELED), null));
		}
		return result(BillingResponseCode.OK);
	}

	public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
		mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>()));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
		mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
		String token = params.getPurchaseToken();
		mainHandler.post(() -> listener.onConsumeResponse(result(BillingResponseCode.OK), token));
	}
}
