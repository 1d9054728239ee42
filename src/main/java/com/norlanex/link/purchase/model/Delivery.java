/*
 * Holds the store data for one completed Google Play purchase, built from a billing Purchase and
 * convertible back into one from its receipt and signature.
 */
package com.norlanex.link.purchase.model;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class Delivery {

	public String linkOrderId;
	public String productId;
	public String storeType;
	public String receipt;
	public String signature;
	public String purchaseToken;

	public Delivery(Purchase purchase) {
		// storeType is always google_play, and receipt is the purchase's original JSON, which
		// toPurchase later parses again.
		this(purchase.getAccountIdentifiers().getObfuscatedProfileId(),
				purchase.getSku(), "google_play",
				purchase.getOriginalJson(), purchase.getSignature(),
				purchase.getPurchaseToken());

		// Fall back to the developer payload when no profile id was set
		if (this.linkOrderId == null || this.linkOrderId.isEmpty()) {
			String payload = "";
			try {
				// optString yields an empty string when developerPayload is absent, and a parse
				// failure keeps the empty default, so linkOrderId ends non-null either way.
				payload = new JSONObject(purchase.getOriginalJson()).optString("developerPayload");
			} catch (JSONException e) {
			}

			this.linkOrderId = payload;
		}
	}

	private Delivery(String linkOrderId, String productId, String storeType,
			String receipt, String signature, String purchaseToken) {

		this.linkOrderId = linkOrderId;
		this.productId = productId;
		this.storeType = storeType;
		this.receipt = receipt;
		this.signature = signature;
		this.purchaseToken = purchaseToken;
	}

	public String getLinkOrderId() {
		return linkOrderId;
	}

	public String getProductId() {
		return productId;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public String getReceipt() {
		return receipt;
	}

	public String getSignature() {
		return signature;
	}

	public String getStoreType() {
		return storeType;
	}

	public Purchase toPurchase() {
		try {
			// Returns null instead of throwing when the stored receipt is not JSON that Purchase
			// accepts.
			return new Purchase(this.receipt, this.signature);
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		// Prints every field, receipt and signature included.
		return "linkOrderId = " + linkOrderId + ", productId = " + productId
				+ ", storeType = " + storeType + ", receipt = " + receipt
				+ ", signature = " + signature + ", purchaseToken = "
				+ purchaseToken;
	}

}
