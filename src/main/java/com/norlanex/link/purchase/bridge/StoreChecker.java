/*
 * Runs a throwaway IabHelper setup with no licence key only to learn whether billing starts. It
 * reports the result through the StoreCallback and disposes of the helper in either case.
 */
package com.norlanex.link.purchase.bridge;

import android.app.Activity;

import com.norlanex.link.common.AimingLinkBridgeResult;
import com.norlanex.link.purchase.service.AimingLinkPurchaseBridge.StoreCallback;
import com.norlanex.link.purchase.util.IabHelper;

/**
 * Tells whether Google Play billing can be set up on this device.
 */
public class StoreChecker {

	public void checkStoreAvailable(Activity activity, final StoreCallback callback) {
		final IabHelper helper = new IabHelper(activity, null);
		helper.startSetup(result -> {
			if (result.isSuccess()) {
				callback.onSuccess(null);
			} else {
				callback.onFailure(AimingLinkBridgeResult.GOOGLE_PLAY_UNAVAILABLE, result.getMessage());
			}
			// Disposed after the callback on both paths, so the helper never outlives this check.
			helper.dispose();
		});
	}
}
