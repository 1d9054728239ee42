/*
 * Wraps one BillingClient per instance and turns its callbacks into the listener interfaces
 * declared here, each reporting an IabResult. The client's calls need the connection that
 * startSetup opens. A purchase flow first looks up the sku's details. It then keeps its listener
 * in mPurchaseListener, which onPurchasesUpdated takes and clears when Play answers. Purchases
 * from the inventory and from the flow both pass through verified, which checks the signature with
 * the key given at construction and rewraps them as this package's Purchase.
 */
package com.norlanex.link.purchase.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In-app billing on the Google Play Billing Library. Each purchase is checked with Security: one whose
 * signature does not verify is left out of an inventory, and a purchase flow that returns one ends in
 * IABHELPER_VERIFICATION_FAILED.
 */
public class IabHelper implements PurchasesUpdatedListener {
	/**
	 * Any value other than OK makes IabResult.isFailure true, so listeners treat this code like a
	 * billing error.
	 */
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;

	private boolean mDebugLog = false;
	private final String mDebugTag = "IabHelper";
	private final String mSignatureBase64;
	private final BillingClient mBillingClient;
	/**
	 * Non-null only while a purchase flow waits for its answer. onPurchasesUpdated takes and
	 * clears it, so each flow's listener is called at most once.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface QuerySkuDetailsFinishedListener {
		void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> skuDetails);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/**
	 * The client is built on the application context, so it keeps no reference to the Context
	 * passed in. This object is the client's PurchasesUpdatedListener, so every purchase answer
	 * lands in onPurchasesUpdated.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		mSignatureBase64 = base64PublicKey;
		mBillingClient = BillingClient.newBuilder(context.getApplicationContext())
				.setListener(this)
				.enablePendingPurchases()
				.build();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String message) {
		if (mDebugLog) {
			Log.d(mDebugTag, message);
		}
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// The library's code is passed through, and any code other than OK makes the
				// result a failure.
				listener.onIabSetupFinished(new IabResult(billingResult));
			}

			@Override
			public void onBillingServiceDisconnected() {
				// Only logged: the setup listener is not called again and nothing reconnects here.
				logDebug("Billing service disconnected.");
			}
		});
	}

	public void dispose() {
		logDebug("Disposing.");
		mBillingClient.endConnection();
	}

	/**
	 * The purchase when its signature verifies, else null.
	 */
	private Purchase verified(com.android.billingclient.api.Purchase purchase) {
		// The same original JSON and signature that were checked build the returned Purchase, so
		// its fields are exactly what verified.
		if (Security.verifyPurchase(mSignatureBase64, purchase.getOriginalJson(), purchase.getSignature())) {
			try {
				return new Purchase(purchase.getOriginalJson(), purchase.getSignature());
			} catch (JSONException e) {
				// not a purchase's JSON: fails like a bad signature
			}
		}
		// Reached both on a bad signature and on JSON that fails to parse. The null return leaves
		// the purchase out of an inventory or ends a flow with IABHELPER_VERIFICATION_FAILED.
		Log.w(mDebugTag, "Purchase signature verification FAILED for sku " + purchase.getSku());
		return null;
	}

	/**
	 * The owned purchases whose signatures verify.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		logDebug("Querying owned items.");
		// queryPurchases returns at once without a callback, so the listener runs on the caller's
		// thread before this method returns.
		com.android.billingclient.api.Purchase.PurchasesResult owned =
				mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
		Inventory inventory = new Inventory();
		// On any other code the inventory stays empty but still reaches the listener together with
		// that code.
		if (owned.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			// Purchases that fail verification are left out with only the warning in verified, so
			// the inventory can hold fewer purchases than Play reports.
			for (com.android.billingclient.api.Purchase purchase : owned.getPurchasesList()) {
				Purchase verified = verified(purchase);
				if (verified != null) {
					inventory.addPurchase(verified);
				}
			}
		}
		listener.onQueryInventoryFinished(new IabResult(owned.getResponseCode(), "Inventory query."), inventory);
	}

	/**
	 * Only in-app products are looked up. The listener gets the library's list, which can be null
	 * or empty when no sku matched.
	 */
	public void querySkuDetailsAsync(List<String> skus, final QuerySkuDetailsFinishedListener listener) {
		SkuDetailsParams params = SkuDetailsParams.newBuilder()
				.setSkusList(skus)
				.setType(BillingClient.SkuType.INAPP)
				.build();
		mBillingClient.querySkuDetailsAsync(params,
				(billingResult, skuDetails) -> listener.onQuerySkuDetailsFinished(new IabResult(billingResult), skuDetails));
	}

	/**
	 * Buys sku; the purchase carries obfuscatedProfileId.
	 */
	public void launchPurchaseFlow(final Activity activity, final String sku, final String obfuscatedProfileId,
								   final OnIabPurchaseFinishedListener listener) {
		// The billing flow takes a SkuDetails, not a sku string, so the details must be fetched
		// first.
		querySkuDetailsAsync(Collections.singletonList(sku), (result, skuDetails) -> {
			// A failed lookup passes its own result on, while a successful but empty lookup
			// becomes ITEM_UNAVAILABLE with the sku in the message; either way the purchase is
			// null and no flow starts.
			if (result.isFailure() || skuDetails == null || skuDetails.isEmpty()) {
				listener.onIabPurchaseFinished(result.isFailure() ? result
						: new IabResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Unknown sku " + sku), null);
				return;
			}
			// Set before launching so the listener is in place when onPurchasesUpdated arrives.
			// Only one is held, so a flow started while another waits replaces the first listener.
			mPurchaseListener = listener;
			BillingFlowParams params = BillingFlowParams.newBuilder()
					.setSkuDetails(skuDetails.get(0))
					.setObfuscatedProfileId(obfuscatedProfileId)
					.build();
			// The profile id set above travels with the purchase and comes back in its JSON.
			BillingResult launched = mBillingClient.launchBillingFlow(activity, params);
			// When the flow cannot start, the listener is cleared first, so any later
			// onPurchasesUpdated is ignored. The listener is then told the launch result.
			if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				mPurchaseListener = null;
				listener.onIabPurchaseFinished(new IabResult(launched), null);
			}
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
		// Taking and clearing the listener first makes each flow report once, and updates that
		// arrive with no flow waiting are dropped.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		if (listener == null) {
			return;
		}
		// A non-OK code, including a cancelled flow, reports the library result with a null
		// purchase. An OK code with no purchases also lands here and reports success with a null
		// purchase, so listeners must check the purchase as well as the result.
		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null || purchases.isEmpty()) {
			listener.onIabPurchaseFinished(new IabResult(billingResult), null);
			return;
		}
		// Only the first purchase in the list is verified and reported; any others are not passed
		// on.
		Purchase verified = verified(purchases.get(0));
		if (verified == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(BillingClient.BillingResponseCode.OK, "Success."), verified);
		}
	}

	/**
	 * Takes the library's Purchase type, so both this package's Purchase and plain ones can be
	 * consumed. Only the purchase token is sent, and the token the library returns is dropped
	 * before the listener.
	 */
	public void consumeAsync(com.android.billingclient.api.Purchase purchase, final OnConsumeFinishedListener listener) {
		logDebug("Consuming sku " + purchase.getSku());
		ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
		mBillingClient.consumeAsync(params, (billingResult, token) -> listener.onConsumeFinished(new IabResult(billingResult)));
	}

	/**
	 * Consumes the purchases one after another; the results stand in their order.
	 */
	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		// With an empty list the listener is called at once, with both lists empty.
		consumeNext(purchases, new ArrayList<IabResult>(), listener);
	}

	private void consumeNext(final List<Purchase> purchases, final List<IabResult> results,
							 final OnConsumeMultiFinishedListener listener) {
		// results grows by one per finished consume, so its size is the index of the next
		// purchase. With three purchases, indexes 0, 1 and 2 are consumed, and the listener fires
		// when the size reaches 3.
		if (results.size() == purchases.size()) {
			listener.onConsumeMultiFinished(purchases, results);
			return;
		}
		// Each consume starts only in the previous one's callback, so consumes never overlap, and
		// a failed one does not stop the rest.
		consumeAsync(purchases.get(results.size()), result -> {
			results.add(result);
			consumeNext(purchases, results, listener);
		});
	}
}
