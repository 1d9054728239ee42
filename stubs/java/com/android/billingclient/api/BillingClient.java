/*
 * Stand-in for the Google Play Billing Library 3 (not on Maven Central; Google Play is not here):
 * the members that the SDK calls. Setup succeeds; the catalog holds only the SkuDetails that a
 * test or the example adds; a purchase flow answers USER_CANCELED (unpaid), ITEM_UNAVAILABLE for an
 * unknown sku, and completes only with a purchase that a test queued; the owned purchases are those
 * a test added or a queued one; consume removes an owned one. Listeners are called at once.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_UNAVAILABLE = 4;
		public static final int ITEM_NOT_OWNED = 8;
	}

	public static final class SkuType {
		public static final String INAPP = "inapp";
	}

	private static final Map<String, SkuDetails> catalog = new LinkedHashMap<>();
	private static final List<Purchase> owned = new ArrayList<>();
	private static Purchase nextPurchase;

	/** Test-facing: puts a product in the store's catalog. */
	public static void addSkuDetails(SkuDetails skuDetails) {
		catalog.put(skuDetails.getSku(), skuDetails);
	}

	/** Test-facing: the user owns this purchase. */
	public static void addPurchase(Purchase purchase) {
		owned.add(purchase);
	}

	/** Test-facing: the next purchase flow completes with this purchase instead of being cancelled. */
	public static void setNextPurchase(Purchase purchase) {
		nextPurchase = purchase;
	}

	/** Test-facing: an empty catalog, nothing owned, nothing queued. */
	public static void reset() {
		catalog.clear();
		owned.clear();
		nextPurchase = null;
	}

	private final PurchasesUpdatedListener listener;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * Builds even when no listener was set or enablePendingPurchases was not called, both of
		 * which the library's build rejects.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	/**
	 * Reports OK at once without connecting to anything, whereas the library binds to the Play
	 * Store service and can later call onBillingServiceDisconnected.
	 */
	public void startConnection(BillingClientStateListener stateListener) {
		stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
	}

	/**
	 * Does nothing here, while the library closes its service connection.
	 */
	public void endConnection() {
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
		List<SkuDetails> found = new ArrayList<>();
		for (String sku : params.getSkusList()) {
			if (catalog.containsKey(sku)) {
				found.add(catalog.get(sku));
			}
		}
		responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!catalog.containsKey(params.getSkuDetails().getSku())) {
			return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not in the catalog.");
		}
		Purchase purchase = nextPurchase;
		nextPurchase = null;
		if (purchase == null) {
			listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Not paid."), null);
		} else {
			owned.add(purchase);
			listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
		}
		return new BillingResult(BillingResponseCode.OK, "");
	}

	/**
	 * Ignores skuType and returns every owned purchase, whereas the library returns only purchases
	 * of the requested type.
	 */
	public Purchase.PurchasesResult queryPurchases(String skuType) {
		return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(owned));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
		String token = params.getPurchaseToken();
		for (Purchase purchase : owned) {
			if (purchase.getPurchaseToken().equals(token)) {
				owned.remove(purchase);
				responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), token);
				return;
			}
		}
		responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned."), token);
	}
}
