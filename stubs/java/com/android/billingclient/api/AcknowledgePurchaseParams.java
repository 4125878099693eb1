// Stand-in for Google Play Billing Library (not served by any registry here) with only the members the app calls.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
	private AcknowledgePurchaseParams() {
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private Builder() {
		}

		// not kept: the stand-in acknowledges any purchase
		public Builder setPurchaseToken(String purchaseToken) {
			return this;
		}

		public AcknowledgePurchaseParams build() {
			return new AcknowledgePurchaseParams();
		}
	}
}
