/*
 * Pairs a response code with a message. Success means exactly BillingResponseCode.OK, so every
 * other library code and IabHelper's own codes count as failure.
 */
package com.norlanex.link.purchase.util;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

/**
 * The outcome of an IabHelper call: a Billing Library response code or one of IabHelper's own.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	/**
	 * Package-private, so only this package builds results straight from a BillingResult; the
	 * library's debug message becomes the message.
	 */
	IabResult(BillingResult billingResult) {
		this(billingResult.getResponseCode(), billingResult.getDebugMessage());
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == BillingClient.BillingResponseCode.OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		// For code 7 and message "x" this gives "IabResult: x (response: 7)".
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
