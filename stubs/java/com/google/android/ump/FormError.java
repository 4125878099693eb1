// Stand-in for Google User Messaging Platform (UMP) SDK (not served by any registry here) with only the members the app calls.
package com.google.android.ump;

public final class FormError {
	private final int errorCode;
	private final String message;

	FormError(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}
}
