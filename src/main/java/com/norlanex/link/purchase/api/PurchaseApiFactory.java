/*
 * Builds the Retrofit implementation of PurchaseAPI on the shared client setup.
 */
package com.norlanex.link.purchase.api;

import com.norlanex.link.common.api.ApiClient;

public class PurchaseApiFactory {

	public static PurchaseAPI create() {
		return ApiClient.retrofit().create(PurchaseAPI.class);
	}
}
