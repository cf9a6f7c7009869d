/*
 * Pairs a response code with a message. Success means exactly code 0, so every negative IabHelper
 * code and every non-zero service code is a failure.
 */
package com.dratavik.ma_explore.billing;

/** The outcome of an in-app billing call: a response code (0 is success) and a message. */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
