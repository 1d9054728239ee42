/*
 * Entry point for store purchases that keeps one StoreSession per Activity and routes each request
 * to the session of the Activity passed in. initialize must run for an Activity before
 * fetchStoreProducts, storeConsume, storePurchase or storeRestore, which otherwise throw
 * IllegalStateException; checkStoreAvailable needs no session. onResume forwards to the session,
 * and onDestroy disposes and drops it, reporting whether any sessions remain.
 */
package com.norlanex.link.purchase.service;

import android.app.Activity;

import com.norlanex.link.common.AimingLinkBridgeResult;
import com.norlanex.link.purchase.LicenseKeyDecrypt;
import com.norlanex.link.purchase.bridge.StoreChecker;
import com.norlanex.link.purchase.bridge.StoreSession;
import com.norlanex.link.purchase.model.Delivery;
import com.norlanex.link.purchase.model.ProductInfo;
import com.norlanex.link.purchase.util.Security;

import java.util.HashMap;
import java.util.List;

public class AimingLinkPurchaseBridge {

	public interface FetchStoreProductsCallback {
		void onSuccess(List<ProductInfo> productInfos);

		void onFailure(AimingLinkBridgeResult result, String reason);
	}

	public interface InputAgeCallback {
		void onCancel();

		void onComplete(int birthYear, int birthMonth);
	}

	public interface StoreCallback extends StoreCallbackBase<Void> {}

	public interface StoreCallbackBase<T> {
		void onSuccess(T object);

		void onFailure(AimingLinkBridgeResult result, String reason);
	}

	public interface PurchaseTransactionListener {
		void onResumeDelivery(Delivery delivery);
	}

	/**
	 * Keyed by Activity instance, so each Activity gets its own session and lifecycle.
	 */
	private final HashMap<Activity, StoreSession> sessions;

	private AimingLinkPurchaseBridge() {
		sessions = new HashMap<>();
	}

	private StoreSession getSession(Activity activity) {
		StoreSession session = sessions.get(activity);
		if (session == null) {
			throw new IllegalStateException("You must call AimingLinkPurchase.initialize() at first.");
		}
		return session;
	}

	/**
	 * Only way to obtain an instance, since the constructor is private; each call yields an
	 * independent session map.
	 */
	public static AimingLinkPurchaseBridge createInstance() {
		return new AimingLinkPurchaseBridge();
	}

	public void checkStoreAvailable(Activity activity,
			StoreCallback callback) {
		new StoreChecker().checkStoreAvailable(activity, callback);
	}

	public void fetchStoreProducts(Activity activity,
			List<String> idList, FetchStoreProductsCallback responder)
			throws IllegalStateException {
		getSession(activity).fetchStoreProducts(idList, responder);
	}

	public void initialize(Activity activity, String publicLicenseKey,
			PurchaseTransactionListener transactionListener,
			StoreCallback responder) {
		// The key is checked before any session is made, so a bad key reports
		// GOOGLE_PLAY_INCORRECT_PURCHASE_CONFIG to the responder and leaves no session behind.
		try {
			Security.generatePublicKey(LicenseKeyDecrypt
					.decodePublicLicenseKey(publicLicenseKey));
		} catch (IllegalArgumentException e) {
			responder.onFailure(
					AimingLinkBridgeResult.GOOGLE_PLAY_INCORRECT_PURCHASE_CONFIG,
					e.toString());
			return;
		}

		StoreSession session = sessions.get(activity);
		if (session == null) {
			session = new StoreSession(activity, publicLicenseKey,
					transactionListener);

			sessions.put(activity, session);
			session.initialize(responder);
		} else {
			// A repeat initialize for the same Activity only swaps the listener; the existing
			// session is not initialized again and the responder is not called in this branch.
			session.transactionListener = transactionListener;
		}
	}

	public boolean onDestroy(Activity activity) {
		StoreSession session = sessions.get(activity);
		if (session != null) {
			session.dispose();
			sessions.remove(activity);
		}
		// True once the last session is gone, which lets the caller forget this bridge.
		return sessions.isEmpty();
	}

	public void onResume(Activity activity) {
		StoreSession session = sessions.get(activity);
		if (session != null) {
			session.resume();
		}
	}

	public void storeConsume(Activity activity, Delivery delivery,
			StoreCallback callback) throws IllegalStateException {
		getSession(activity).consume(delivery, callback);
	}

	public void storePurchase(Activity activity, String customId, String productId,
			StoreCallback callback) throws IllegalStateException {
		getSession(activity).purchase(customId, productId, callback);
	}

	public void storeRestore(Activity activity, StoreCallback responder)
			throws IllegalStateException {
		getSession(activity).restore(responder);
	}

}
