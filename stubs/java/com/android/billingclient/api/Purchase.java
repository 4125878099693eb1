// Stand-in for Google Play Billing Library (not served by any registry here) with only the members the app calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Built only from JSON; the stand-in billing client never creates one. */
public final class Purchase {
	public static final class PurchaseState {
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;

		private PurchaseState() {
		}
	}

	private final JSONObject json;

	public Purchase(String originalJson, String signature) throws JSONException {
		this.json = new JSONObject(originalJson);
	}

	public int getPurchaseState() {
		return json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
	}

	public boolean isAcknowledged() {
		return json.optBoolean("acknowledged", false);
	}

	public String getPurchaseToken() {
		return json.optString("purchaseToken");
	}
}
