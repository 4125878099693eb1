// Stand-in for Google User Messaging Platform (UMP) SDK (not served by any registry here) with only the members the app calls.
package com.google.android.ump;

public final class ConsentRequestParameters {
	private ConsentRequestParameters() {
	}

	public static final class Builder {
		// not kept: the stand-in's consent is always obtained
		public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
			return this;
		}

		public ConsentRequestParameters build() {
			return new ConsentRequestParameters();
		}
	}
}
