/*
 * Checks that CustomUnityPlayerActivity passes the URLs of VIEW intents on to Unity, observed as
 * log lines tagged "Unity". It also checks that a purchase bridge added to the activity follows
 * the activity's resume and destroy.
 */
package com.norlanex.unity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.norlanex.link.TestSupport;
import com.norlanex.link.purchase.service.AimingLinkPurchaseBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CustomUnityPlayerActivityTest {

	/**
	 * Returns the messages logged under one tag, in the order they were logged.
	 */
	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	@Test
	public void deepLinksReachUnity() {
		ActivityController<CustomUnityPlayerActivity> controller = Robolectric.buildActivity(
				CustomUnityPlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://open?item=1"))).setup();
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/gift")));
		// An intent with no data logs nothing, so only two lines are expected: one from the launch
		// intent and one from the first new intent.
		controller.newIntent(new Intent(Intent.ACTION_VIEW));
		assertEquals(List.of("AimingLinkDeepLink.OnAcceptUrl(mygame://open?item=1)",
				"AimingLinkDeepLink.OnAcceptUrl(https://example.com/gift)"), logs("Unity"));
	}

	@Test
	public void purchaseBridgeFollowsResumeAndDestroy() throws Exception {
		ActivityController<CustomUnityPlayerActivity> controller = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup();
		CustomUnityPlayerActivity activity = controller.get();
		TestSupport.initialize(activity);
		BillingClient.addPurchase(TestSupport.purchase("gem_100", "play-token", "order-1"));
		AimingLinkPurchaseBridge bridge = AimingLinkPurchaseBridge.createInstance();
		TestSupport.Calls calls = new TestSupport.Calls();
		AimingLinkPurchaseBridge.StoreCallback callback = calls.as(AimingLinkPurchaseBridge.StoreCallback.class);
		bridge.initialize(activity, TestSupport.PUBLIC_KEY, calls.as(AimingLinkPurchaseBridge.PurchaseTransactionListener.class), callback);
		// Adding the bridge lets the activity's lifecycle events reach it.
		activity.addPurchaseBridge(bridge);

		// Resuming makes the session check owned purchases. The seeded purchase fails the
		// signature check, and that failure is the only line logged under IabHelper.
		controller.pause().resume();
		// the session looked at the owned purchase, which no key verifies
		assertEquals(List.of("Purchase signature verification FAILED for sku gem_100"), logs("IabHelper"));

		// Destroying ends the session, so storeRestore then throws. calls.names shows that only
		// the initialize success was ever delivered.
		controller.pause().stop().destroy();
		assertThrows(IllegalStateException.class, () -> bridge.storeRestore(activity, callback));
		assertEquals(List.of("onSuccess"), calls.names);
	}
}
