/*
 * Pairs a billing response code with a readable message, where code 0 alone counts as success and
 * every other code as failure.
 */
package com.taldatra.app.billing.util;

public final class IabResult {
	public int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// A null, empty or blank message falls back to the code's description alone; a message
		// such as "Lookup failed" becomes "Lookup failed (response: " plus that description plus
		// ")".
		if (message == null || message.trim().length() == 0) {
			mMessage = IabHelper.getResponseDesc(response);
		} else {
			mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
		}
	}

	public final boolean isSuccess() {
		return mResponse == 0;
	}

	public final boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public final String toString() {
		return "IabResult: " + mMessage;
	}
}
