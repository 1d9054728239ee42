/*
 * Plays the host side in order. It starts the server, seeds gem_100's SKU details, and builds the
 * activity with a deep-link intent, configuring the SDK between building the activity and setup().
 * It then requests a link auth token and opens a purchase bridge that fetches gem_100. Every
 * result goes through print into results, and TestSupport.await waits on the size of that list, so
 * each wait counts every line printed before it.
 */
package com.norlanex.unity;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.norlanex.link.TestSupport;
import com.norlanex.link.auth.AimingLinkAuth;
import com.norlanex.link.common.AimingLinkBridgeResult;
import com.norlanex.link.common.AimingLinkConfig;
import com.norlanex.link.purchase.model.ProductInfo;
import com.norlanex.link.purchase.service.AimingLinkPurchaseBridge;
import com.norlanex.link.server.LinkServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: does Unity's part for a game that loads the SDK, on Robolectric, against the Link
 * server and Google Play stand-ins, and prints each result. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	/**
	 * Holds the printed lines. The awaits below count them.
	 */
	private final List<String> results = new ArrayList<>();

	private void print(String result) {
		System.out.println(result);
		results.add(result);
	}

	@Test
	public void run() throws Exception {
		LinkServerStandIn server = LinkServerStandIn.start();
		// Describes gem_100 so that the fetch below has details to return.
		BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"gem_100\",\"title\":\"100 Gems\","
				+ "\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}"));

		ActivityController<CustomUnityPlayerActivity> controller = Robolectric.buildActivity(
				CustomUnityPlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://gift?code=WELCOME")));
		CustomUnityPlayerActivity activity = controller.get();
		// The SDK is configured after the activity is built but before setup() starts its
		// lifecycle.
		AimingLinkConfig.initialize(activity, "game-access-token", server.url(), "Gems", TestSupport.PUBLIC_KEY, false);
		controller.setup();
		// The first Unity-tagged log line is the deep link from the launch intent.
		print("Unity got: " + ShadowLog.getLogsForTag("Unity").get(0).msg);

		AimingLinkAuth.requestLinkAuthToken(activity, new AimingLinkAuth.LinkAuthTokenListener() {
			@Override
			public void onSuccess(@NonNull String linkAuthToken) {
				print("link auth token: " + linkAuthToken);
			}

			@Override
			public void onFailure(@NonNull AimingLinkAuth.LinkAuthTokenError error, @Nullable String detail) {
				print("link auth token failed: " + error.toEnglishMessage());
			}
		});
		// Two lines are expected here: the Unity line and the token outcome.
		TestSupport.await(() -> results.size() == 2);

		AimingLinkPurchaseBridge bridge = AimingLinkPurchaseBridge.createInstance();
		activity.addPurchaseBridge(bridge);
		// The transaction listener prints any Delivery it receives.
		bridge.initialize(activity, TestSupport.PUBLIC_KEY,
				delivery -> print("delivery: " + delivery),
				new AimingLinkPurchaseBridge.StoreCallback() {
					@Override
					public void onSuccess(Void object) {
						print("bridge initialized");
					}

					@Override
					public void onFailure(AimingLinkBridgeResult result, String reason) {
						print("bridge failed: " + result + " " + reason);
					}
				});
		bridge.fetchStoreProducts(activity, List.of("gem_100"), new AimingLinkPurchaseBridge.FetchStoreProductsCallback() {
			@Override
			public void onSuccess(List<ProductInfo> products) {
				for (ProductInfo product : products) {
					print("product: " + product.getTitle() + " " + product.getPrice());
				}
			}

			@Override
			public void onFailure(AimingLinkBridgeResult result, String reason) {
				print("fetch failed: " + result + " " + reason);
			}
		});
		// Four lines are expected: the two above, the initialize outcome, and the one line that
		// the fetch for gem_100 prints.
		TestSupport.await(() -> results.size() == 4);
	}
}
