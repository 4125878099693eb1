// Stand-in for Google Play Billing Library (not served by any registry here) with only the members the app calls.
package com.android.billingclient.api;

public final class BillingFlowParams {
	private BillingFlowParams() {
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private Builder() {
		}

		// not kept: the stand-in's purchase flow ends unpaid whatever the item
		public Builder setSkuDetails(SkuDetails skuDetails) {
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams();
		}
	}
}
