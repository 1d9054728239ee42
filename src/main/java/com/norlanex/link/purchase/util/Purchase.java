/*
 * Subclasses the library's Purchase so verified purchases have their own type. The constructor
 * throws JSONException when the JSON does not parse.
 */
package com.norlanex.link.purchase.util;

import org.json.JSONException;

/**
 * A Google Play purchase whose signature IabHelper has checked.
 */
public class Purchase extends com.android.billingclient.api.Purchase {

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		super(jsonPurchaseInfo, signature);
	}
}
