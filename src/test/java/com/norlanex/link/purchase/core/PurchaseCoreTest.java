/*
 * Tests AimingLinkPurchase's static API and PurchaseCore's mapping of server replies. setUp stores
 * a link auth token, so every server call in a test is made for one account. The buy recorder
 * takes BuyListener events, and in the age test also the AvailableListenerAge results. The calls
 * recorder takes every other listener. Dialog-driven steps use TestSupport.nextDialog to wait for
 * a dialog and TestSupport.press to answer it with a button and text inputs. Each test reads
 * results by their order of arrival.
 */
package com.norlanex.link.purchase.core;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Process;
import android.os.UserManager;

import com.android.billingclient.api.BillingClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norlanex.link.TestSupport;
import com.norlanex.link.auth.AimingLinkAuth;
import com.norlanex.link.purchase.AimingLinkPurchase;
import com.norlanex.link.purchase.AimingLinkPurchase.*;
import com.norlanex.link.purchase.model.ProductInfo;
import com.norlanex.link.purchase.model.PurchaseAge;
import com.norlanex.link.server.LinkServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class PurchaseCoreTest {
	private Activity activity;
	private LinkServerStandIn server;
	private final TestSupport.Calls buy = new TestSupport.Calls();
	private final TestSupport.Calls calls = new TestSupport.Calls();

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server = TestSupport.initialize(activity);
		TestSupport.requestToken(activity);
	}

	/**
	 * Fetch, buy, restore and checkAvailableByAge all need this first. Because its
	 * onInitializeSuccess is buy event 0, later buy results start at index 1.
	 */
	private void initialize() throws InterruptedException {
		AimingLinkPurchase.initialize(activity, buy.as(BuyListener.class));
		assertEquals("onInitializeSuccess", buy.call(0));
	}

	@Test
	public void fetchNeedsInitializeAndGivesProducts() throws Exception {
		FetchProductsListener listener = calls.as(FetchProductsListener.class);
		List<String> ids = List.of("gem_100", "gem_500");
		// Before initialize, fetching throws instead of calling the listener.
		assertThrows(IllegalStateException.class, () -> AimingLinkPurchase.fetchStoreProducts(activity, ids, listener));

		initialize();
		AimingLinkPurchase.fetchStoreProducts(activity, ids, listener);
		@SuppressWarnings("unchecked")
		List<ProductInfo> products = (List<ProductInfo>) calls.args.get(0)[0];
		// Titles and prices arrive in the same order as the requested ids.
		assertEquals(List.of("100 Gems $0.99", "500 Gems $3.99"),
				products.stream().map(product -> product.getTitle() + " " + product.getPrice()).collect(Collectors.toList()));

		// onDestroy tears the purchase state down, so fetching throws again until the next
		// initialize.
		AimingLinkPurchase.onDestroy(activity);
		assertThrows(IllegalStateException.class, () -> AimingLinkPurchase.fetchStoreProducts(activity, ids, listener));
	}

	@Test
	public void buyPostsTheOrderAndIsAnsweredUnpaid() throws Exception {
		initialize();
		// The payload's world_name and game_info are posted with the order even though the
		// purchase itself ends as canceled. server.orders is searched for them below.
		AimingLinkPurchase.buyProduct(activity, "gem_100", "consumable", "{\"world_name\":\"w1\",\"game_info\":\"g1\"}");
		assertEquals("onBuyFailure ERROR_USER_CANCELED", buy.call(1));
		assertTrue(server.orders.values().stream().anyMatch(order -> order.get("world_name").getAsString().equals("w1")
				&& order.get("game_info").getAsString().equals("g1")));

		// A payload that is not JSON is rejected as ERROR_INVALID_PAYLOAD.
		AimingLinkPurchase.buyProduct(activity, "gem_100", "consumable", "not json");
		assertEquals("onBuyFailure ERROR_INVALID_PAYLOAD", buy.call(2));
		// A result with request code 1 and no data makes onActivityResult answer false.
		assertFalse(AimingLinkPurchase.onActivityResult(activity, 1, Activity.RESULT_OK, null));
	}

	@Test
	public void deliveryPostsTheOrderThenReportsAndConsumes() throws Exception {
		initialize();
		String token = AimingLinkAuth.getLinkAuthToken(activity);
		// The stored order-1 entry carries the token, the product type, game info and world name.
		// The receipt below echoes g1 and w1 back from it.
		new PurchaseStore().put(activity, "order-1", token, "consumable", "g1", "w1");
		// The purchase is seeded as owned so that the consume after delivery has something to
		// remove.
		BillingClient.addPurchase(TestSupport.purchase("gem_100", "play-token", "order-1"));

		// behind the purchase check
		AimingLinkPurchase.getInstance().deliver(activity, TestSupport.purchase("gem_100", "play-token", "order-1"));
		assertEquals("onBuySuccess gem_100", buy.call(1));
		// Argument 4 of onBuySuccess is the server's receipt as a JsonObject, and argument 5 is a
		// flag, here true.
		JsonObject receipt = (JsonObject) buy.args.get(1)[4];
		assertEquals("{\"balance\":{\"points\":100},\"game_info\":\"g1\",\"purchased\":{\"points\":100},\"result\":\"ok\","
				+ "\"world_name\":\"w1\"}", receipt.toString());
		assertEquals(true, buy.args.get(1)[5]);
		// After a successful delivery the purchase has been consumed, so nothing of type inapp is
		// still owned.
		assertTrue(BillingClient.newBuilder(activity).build().queryPurchases("inapp").getPurchasesList().isEmpty());

		// With purchasing disabled on the server, delivering a second stored order fails with the
		// matching error.
		server.purchaseAvailable = false;
		new PurchaseStore().put(activity, "order-2", token, "consumable", "g1", "w1");
		AimingLinkPurchase.getInstance().deliver(activity, TestSupport.purchase("gem_100", "play-token-2", "order-2"));
		assertEquals("onBuyFailure ERROR_LINK_SERVER_PURCHASE_DISABLED", buy.call(2));
	}

	@Test
	public void restoreWithNothingOwnedNeedsNoRestore() throws Exception {
		initialize();
		// With nothing owned, restore reports its begin and then finishes with
		// ERROR_NO_NEED_TO_RESTORE.
		AimingLinkPurchase.restoreProducts(activity);
		assertEquals("onRestoreBegin", buy.call(1));
		assertEquals("onRestoreFinished ERROR_NO_NEED_TO_RESTORE", buy.call(2));
	}

	@Test
	public void availabilityBySettingFollowsServerAndProfile() throws Exception {
		// This check needs no initialize call.
		AvailableListenerSetting listener = calls.as(AvailableListenerSetting.class);
		AimingLinkPurchase.checkAvailableBySetting(activity, listener);
		assertEquals("onResult AVAILABLE", calls.call(0));
		server.purchaseAvailable = false;
		AimingLinkPurchase.checkAvailableBySetting(activity, listener);
		assertEquals("onResult UNAVAILABLE_SERVER_SETTING", calls.call(1));

		// purchaseAvailable is still false here, yet the answer is the restricted-profile result.
		// When both conditions hold, the profile restriction is the one reported.
		shadowOf((UserManager) activity.getSystemService(Context.USER_SERVICE))
				.setUserRestriction(Process.myUserHandle(), UserManager.DISALLOW_MODIFY_ACCOUNTS, true);
		AimingLinkPurchase.checkAvailableBySetting(activity, listener);
		assertEquals("onResult UNAVAILABLE_RESTRICTED_PROFILE", calls.call(2));
	}

	@Test
	public void availabilityByAgeAsksForTheBirthDate() throws Exception {
		AvailableListenerAge age = buy.as(AvailableListenerAge.class);
		RequestBirthDateListener birthDate = calls.as(RequestBirthDateListener.class);
		// The age check throws until initialize has run.
		assertThrows(IllegalStateException.class, () -> AimingLinkPurchase.checkAvailableByAge(activity, age));
		initialize();
		AimingLinkPurchase.requestBirthDate(activity, birthDate);
		// No birth date has been given yet, so it reports ERROR_NOT_REGISTERED.
		assertEquals("onFailure ERROR_NOT_REGISTERED", calls.call(0));

		AimingLinkPurchase.checkAvailableByAge(activity, age);
		TestSupport.nextDialog();
		// The two inputs are year and month. Year 2000, month 1 is accepted and stored, so
		// requestBirthDate then answers onSuccess 2000 with 1 as its second argument.
		TestSupport.press(BUTTON_POSITIVE, "2000", "1");
		assertEquals("onResult AVAILABLE", buy.call(1));
		AimingLinkPurchase.requestBirthDate(activity, birthDate);
		assertEquals("onSuccess 2000", calls.call(1));
		assertEquals(1, calls.args.get(1)[1]);

		AimingLinkPurchase.inputAge(activity, age);
		TestSupport.nextDialog();
		// Entering year 2020, month 6 gives UNAVAILABLE_CHILD_WITHOUT_PARENT.
		TestSupport.press(BUTTON_POSITIVE, "2020", "6");
		assertEquals("onResult UNAVAILABLE_CHILD_WITHOUT_PARENT", buy.call(2));

		AimingLinkPurchase.inputAge(activity, age);
		TestSupport.nextDialog();
		// A non-numeric year brings up another dialog, and the negative button there ends the
		// check as UNAVAILABLE_CANCELED.
		TestSupport.press(BUTTON_POSITIVE, "year", "6");
		TestSupport.nextDialog();
		TestSupport.press(BUTTON_NEGATIVE);
		assertEquals("onResult UNAVAILABLE_CANCELED", buy.call(3));
		// Four buy events mean one initialize success plus exactly one result per age flow, with
		// none duplicated.
		assertEquals(4, buy.names.size());
	}

	/**
	 * Builds a Retrofit error response with a JSON body, so the mappers below can be fed any
	 * status and error_content.
	 */
	private static <T> Response<T> error(int code, String body) {
		return Response.error(code, ResponseBody.create(MediaType.get("application/json"), body));
	}

	@Test
	public void serverRepliesMapToResults() {
		// A known error_content maps to its specific result. An unrecognised error_content, or a
		// body that is not JSON, falls back to ERROR_UNKNOWN. A success with a null body gives
		// ERROR_INVALID_RESPONSE.
		assertEquals(BuyResult.ERROR_RETRY_LIMIT_EXCEEDED,
				PurchaseCore.buyResult(error(400, "{\"error_content\":\"purchase/retry_limit_exceeded\"}")));
		assertEquals(BuyResult.ERROR_UNKNOWN, PurchaseCore.buyResult(error(400, "{\"error_content\":\"purchase/unheard_of\"}")));
		assertEquals(BuyResult.ERROR_UNKNOWN, PurchaseCore.buyResult(error(502, "bad gateway")));
		assertEquals(BuyResult.ERROR_INVALID_RESPONSE, PurchaseCore.buyResult(Response.success(null)));

		// A reply whose result is "registered" maps to REGISTERED, while a PurchaseAge with no
		// result set maps to ERROR_UNKNOWN.
		assertEquals(AvailableResultAge.REGISTERED, PurchaseCore.ageResult(new Gson().fromJson("{\"result\":\"registered\"}", PurchaseAge.class)));
		assertEquals(AvailableResultAge.ERROR_UNKNOWN, PurchaseCore.ageResult(new PurchaseAge()));
	}
}
