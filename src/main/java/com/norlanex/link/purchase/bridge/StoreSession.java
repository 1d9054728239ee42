/*
 * Wraps one IabHelper for one Activity. initialize must succeed before the other calls, and
 * dispose ends the session. Purchases found by restore, by resume or by a completed purchase all
 * pass through deliver, which wraps each one in a Delivery for the transaction listener. The
 * listener's side later passes that Delivery back to consume, which turns it into a Billing
 * Library purchase again and consumes it. Store outcomes reach each StoreCallback either as
 * onSuccess(null) or as onFailure with an AimingLinkBridgeResult and the helper's message.
 */
package com.norlanex.link.purchase.bridge;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.norlanex.link.common.AimingLinkBridgeResult;
import com.norlanex.link.purchase.LicenseKeyDecrypt;
import com.norlanex.link.purchase.model.Delivery;
import com.norlanex.link.purchase.model.ProductInfo;
import com.norlanex.link.purchase.service.AimingLinkPurchaseBridge.FetchStoreProductsCallback;
import com.norlanex.link.purchase.service.AimingLinkPurchaseBridge.PurchaseTransactionListener;
import com.norlanex.link.purchase.service.AimingLinkPurchaseBridge.StoreCallback;
import com.norlanex.link.purchase.util.IabHelper;

import java.util.List;

/**
 * The store session of one Activity for AimingLinkPurchaseBridge. Verified purchases reach the
 * transaction listener as Deliveries; Unity consumes them once granted.
 */
public class StoreSession {
	private final Activity activity;
	/**
	 * Built with the configured key passed through LicenseKeyDecrypt; shared by every call of this
	 * session.
	 */
	private final IabHelper helper;
	/**
	 * Public and mutable, so the receiver of Deliveries can be swapped while the session is alive.
	 */
	public PurchaseTransactionListener transactionListener;

	public StoreSession(Activity activity, String publicLicenseKey, PurchaseTransactionListener transactionListener) {
		this.activity = activity;
		this.helper = new IabHelper(activity, LicenseKeyDecrypt.decodePublicLicenseKey(publicLicenseKey));
		this.transactionListener = transactionListener;
	}

	public void initialize(final StoreCallback callback) {
		// The same helper serves the later calls, so their outcome depends on this setup having
		// succeeded.
		helper.startSetup(result -> {
			if (result.isSuccess()) {
				callback.onSuccess(null);
			} else {
				callback.onFailure(AimingLinkBridgeResult.GOOGLE_PLAY_UNAVAILABLE, result.getMessage());
			}
		});
	}

	public void dispose() {
		helper.dispose();
	}

	/**
	 * On resume, the owned purchases are handed on again.
	 */
	public void resume() {
		// With no callback, a failed inventory query on resume is silent.
		restore(null);
	}

	/**
	 * Hands each owned purchase to the transaction listener.
	 */
	public void restore(@Nullable final StoreCallback callback) {
		helper.queryInventoryAsync((result, inventory) -> {
			// On failure nothing is delivered, not even purchases the query might have partly
			// found.
			if (result.isFailure()) {
				if (callback != null) {
					callback.onFailure(AimingLinkBridgeResult.GOOGLE_PLAY_ERROR, result.getMessage());
				}
				return;
			}
			// Every owned purchase is delivered each time, so one the listener has already granted
			// but not yet consumed arrives again.
			for (com.android.billingclient.api.Purchase purchase : inventory.getAllPurchases()) {
				deliver(purchase);
			}
			if (callback != null) {
				callback.onSuccess(null);
			}
		});
	}

	public void fetchStoreProducts(List<String> ids, final FetchStoreProductsCallback callback) {
		helper.querySkuDetailsAsync(ids, (result, skuDetails) -> {
			if (result.isSuccess()) {
				callback.onSuccess(ProductInfo.fromSkuDetails(skuDetails));
			} else {
				callback.onFailure(AimingLinkBridgeResult.GOOGLE_PLAY_ERROR, result.getMessage());
			}
		});
	}

	/**
	 * customId goes with the purchase as its obfuscated profile id, Delivery's linkOrderId.
	 */
	public void purchase(String customId, String productId, final StoreCallback callback) {
		helper.launchPurchaseFlow(activity, productId, customId, (result, purchase) -> {
			if (result.isSuccess()) {
				// The Delivery reaches the transaction listener before the callback hears of
				// success.
				deliver(purchase);
				callback.onSuccess(null);
			} else {
				// A user cancel becomes GOOGLE_PLAY_USER_CANCELED; every other failure becomes
				// GOOGLE_PLAY_ERROR.
				callback.onFailure(result.getResponse() == BillingClient.BillingResponseCode.USER_CANCELED
						? AimingLinkBridgeResult.GOOGLE_PLAY_USER_CANCELED : AimingLinkBridgeResult.GOOGLE_PLAY_ERROR,
						result.getMessage());
			}
		});
	}

	public void consume(Delivery delivery, final StoreCallback callback) {
		com.android.billingclient.api.Purchase purchase = delivery.toPurchase();
		// A Delivery whose receipt does not make a purchase fails at once, without reaching the
		// helper.
		if (purchase == null) {
			callback.onFailure(AimingLinkBridgeResult.GOOGLE_PLAY_ERROR, "The receipt is not a purchase.");
			return;
		}
		helper.consumeAsync(purchase, result -> {
			if (result.isSuccess()) {
				callback.onSuccess(null);
			} else {
				callback.onFailure(AimingLinkBridgeResult.GOOGLE_PLAY_ERROR, result.getMessage());
			}
		});
	}

	/**
	 * The step after the purchase check.
	 */
	void deliver(com.android.billingclient.api.Purchase purchase) {
		// onResumeDelivery receives every Delivery, whether it came from resume, from restore or
		// from a new purchase.
		transactionListener.onResumeDelivery(new Delivery(purchase));
	}
}
