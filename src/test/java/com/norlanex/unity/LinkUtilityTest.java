/*
 * Tests LinkUtility's forced consumption of owned purchases. The listener given to it records each
 * outcome as "sku: message" in results.
 */
package com.norlanex.unity;

import static org.junit.Assert.*;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.norlanex.link.TestSupport;
import com.norlanex.link.purchase.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinkUtilityTest {
	private Activity activity;
	private final List<String> results = new ArrayList<>();
	private LinkUtility utility;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		TestSupport.initialize(activity);
		utility = new LinkUtility(activity, (sku, message) -> results.add(sku + ": " + message));
	}

	/**
	 * Counts the in-app purchases that BillingClient still reports as owned.
	 */
	private int owned() {
		return BillingClient.newBuilder(activity).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().size();
	}

	@Test
	public void forceConsumeConsumesWhatIsOwned() throws Exception {
		// With nothing owned, there is a single "no consume item" report.
		utility.forceConsumePurchasedItem();
		assertEquals(List.of("no consume item: no consume item"), results);

		// behind the purchase check
		Purchase owned = TestSupport.purchase("gem_100", "owned-token", "order-1");
		BillingClient.addPurchase(owned);
		Inventory inventory = new Inventory();
		inventory.addPurchase(owned);
		inventory.addPurchase(TestSupport.purchase("gem_500", "unknown-token", "order-2"));
		// The inventory listener is called directly with an OK result, which yields one report per
		// purchase in inventory order. gem_100 is owned and is consumed, while gem_500 was never
		// added to BillingClient and fails.
		utility.mGotInventoryListener.onQueryInventoryFinished(new IabResult(BillingClient.BillingResponseCode.OK, "ok"), inventory);
		assertEquals(List.of("no consume item: no consume item", "gem_100: consume success", "gem_500: consume failure"), results);
		assertEquals(0, owned());
	}

	@Test
	public void purchaseWhoseSignatureFailsIsNeverConsumed() throws Exception {
		Purchase owned = TestSupport.purchase("gem_100", "owned-token", "order-1");
		BillingClient.addPurchase(owned);
		// The owned purchase does not verify under PUBLIC_KEY, so it is reported as "no consume
		// item" and stays owned.
		utility.forceConsumePurchasedItem();
		assertEquals(List.of("no consume item: no consume item"), results);
		assertEquals(1, owned());

		assertFalse(Security.verifyPurchase(TestSupport.PUBLIC_KEY, owned.getOriginalJson(), owned.getSignature()));
		// A string that is not a key makes generatePublicKey throw IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> Security.generatePublicKey("bm90IGEga2V5"));
	}
}
