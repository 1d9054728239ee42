/*
 * Tests AimingLinkPurchaseBridge, the callback-style purchase API that CustomUnityPlayerActivity
 * hosts. It runs against the BillingClient seen by the tests, whose owned purchases are seeded
 * through the static addPurchase. Two recorders split the results: store collects StoreCallback
 * events, while transactions collects both product lists and deliveries. Those are read from args
 * because their payload is an object, not a string. Every test apart from the availability check
 * initializes the bridge with TestSupport.PUBLIC_KEY first, since the store operations need an
 * open session.
 */
package com.norlanex.link.purchase.bridge;

import static org.junit.Assert.*;

import com.android.billingclient.api.BillingClient;
import com.norlanex.link.TestSupport;
import com.norlanex.link.purchase.model.Delivery;
import com.norlanex.link.purchase.model.ProductInfo;
import com.norlanex.link.purchase.service.AimingLinkPurchaseBridge;
import com.norlanex.link.purchase.util.Purchase;
import com.norlanex.unity.CustomUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AimingLinkPurchaseBridgeTest {
	private CustomUnityPlayerActivity activity;
	/**
	 * JUnit builds a new test object per method, so each test starts with a bridge that has no
	 * session.
	 */
	private final AimingLinkPurchaseBridge bridge = AimingLinkPurchaseBridge.createInstance();
	private final TestSupport.Calls store = new TestSupport.Calls();
	private final AimingLinkPurchaseBridge.StoreCallback callback = store.as(AimingLinkPurchaseBridge.StoreCallback.class);
	private final TestSupport.Calls transactions = new TestSupport.Calls();
	private final AimingLinkPurchaseBridge.PurchaseTransactionListener transactionListener =
			transactions.as(AimingLinkPurchaseBridge.PurchaseTransactionListener.class);
	/**
	 * Fetch results and deliveries share one recorder, so args.get(0)[0] is the first argument of
	 * whichever arrives first.
	 */
	private final AimingLinkPurchaseBridge.FetchStoreProductsCallback fetch =
			transactions.as(AimingLinkPurchaseBridge.FetchStoreProductsCallback.class);

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().get();
		TestSupport.initialize(activity);
	}

	@Test
	public void storeIsAvailable() throws Exception {
		bridge.checkStoreAvailable(activity, callback);
		// The success type is Void, so the recorder shows "onSuccess null".
		assertEquals("onSuccess null", store.call(0));
	}

	@Test
	public void initializeChecksTheKeyAndKeepsOneSession() throws Exception {
		// A string that is not a usable public key is reported through the callback as a
		// purchase-config error and opens no session. fetchStoreProducts therefore throws
		// IllegalStateException.
		bridge.initialize(activity, "bm90IGEga2V5", transactionListener, callback);
		assertEquals("onFailure GOOGLE_PLAY_INCORRECT_PURCHASE_CONFIG", store.call(0));
		assertThrows(IllegalStateException.class, () -> bridge.fetchStoreProducts(activity, List.of("gem_100"), fetch));

		bridge.initialize(activity, TestSupport.PUBLIC_KEY, transactionListener, callback);
		assertEquals("onSuccess null", store.call(1));
		// Initializing again while a session is open produces no further callback, so store still
		// holds only two calls.
		bridge.initialize(activity, TestSupport.PUBLIC_KEY, transactionListener, callback);
		assertEquals(2, store.names.size());
	}

	@Test
	public void fetchGivesProductsAndPurchaseIsUnpaid() throws Exception {
		bridge.initialize(activity, TestSupport.PUBLIC_KEY, transactionListener, callback);
		bridge.fetchStoreProducts(activity, List.of("gem_100", "gem_500"), fetch);
		@SuppressWarnings("unchecked")
		List<ProductInfo> products = (List<ProductInfo>) transactions.args.get(0)[0];
		// Products come back in the order their ids were requested.
		assertEquals(List.of("gem_100", "gem_500"), products.stream().map(ProductInfo::getProductId).collect(Collectors.toList()));

		// The purchase flow ends without payment, and the bridge reports that as
		// GOOGLE_PLAY_USER_CANCELED at index 1, after the initialize success at 0.
		bridge.storePurchase(activity, "custom-1", "gem_100", callback);
		assertEquals("onFailure GOOGLE_PLAY_USER_CANCELED", store.call(1));
	}

	@Test
	public void verifiedPurchaseReachesTheTransactionListener() throws Exception {
		Purchase purchase = TestSupport.purchase("gem_100", "play-token", "custom-1");
		// deliver is called on a StoreSession built directly, without the bridge's store flow. The
		// purchase's third TestSupport argument becomes the link order id.
		new StoreSession(activity, TestSupport.PUBLIC_KEY, transactionListener).deliver(purchase);
		Delivery delivery = (Delivery) transactions.args.get(0)[0];
		// The receipt and signature are the purchase's original JSON and signature, passed through
		// unchanged.
		assertEquals(List.of("custom-1", "gem_100", purchase.getOriginalJson(), purchase.getSignature(), "play-token"),
				List.of(delivery.getLinkOrderId(), delivery.getProductId(), delivery.getReceipt(), delivery.getSignature(),
						delivery.getPurchaseToken()));
	}

	@Test
	public void consumeRemovesAnOwnedPurchaseAndRestoreSucceeds() throws Exception {
		bridge.initialize(activity, TestSupport.PUBLIC_KEY, transactionListener, callback);
		Purchase purchase = TestSupport.purchase("gem_100", "play-token", "custom-1");
		// The purchase is seeded as owned so that the first consume succeeds. The second consume
		// then finds nothing to consume and fails with GOOGLE_PLAY_ERROR.
		BillingClient.addPurchase(purchase);
		bridge.storeConsume(activity, new Delivery(purchase), callback);
		assertEquals("onSuccess null", store.call(1));
		bridge.storeConsume(activity, new Delivery(purchase), callback);
		assertEquals("onFailure GOOGLE_PLAY_ERROR", store.call(2));

		// Restoring succeeds even with nothing left owned after the consume.
		bridge.storeRestore(activity, callback);
		assertEquals("onSuccess null", store.call(3));
	}
}
