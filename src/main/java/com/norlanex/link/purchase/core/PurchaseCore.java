/*
 * Drives Link purchases from start to end. initialize keeps a set-up IabHelper per Activity in
 * PurchaseHelper. buyProduct gets an order id from the Link server, records the order in
 * PurchaseStore and opens Google Play with that id attached. Once Google Play succeeds, post sends
 * the receipt with the recorded order to the Link server and drops the record once the server
 * delivers. deliver and restoreProducts then tell the BuyListener and consume consumables. The
 * availability checks ask the server and, for age, may prompt the user through Dialogs until a
 * birth year and month are registered.
 */
package com.norlanex.link.purchase.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.UserManager;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norlanex.link.R;
import com.norlanex.link.auth.core.AuthCore;
import com.norlanex.link.common.AimingLinkConfig;
import com.norlanex.link.common.AimingLinkLogger;
import com.norlanex.link.common.api.ApiClient;
import com.norlanex.link.purchase.AimingLinkPurchase.*;
import com.norlanex.link.purchase.LicenseKeyDecrypt;
import com.norlanex.link.purchase.api.PurchaseAPI;
import com.norlanex.link.purchase.helper.PurchaseHelper;
import com.norlanex.link.purchase.model.*;
import com.norlanex.link.purchase.util.IabHelper;
import com.norlanex.link.purchase.util.Purchase;
import com.norlanex.link.registration.ui.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Purchases through Google Play, delivered by the Link server, and the purchase checks by setting
 * and by age. Calls that declare IllegalStateException need initialize to have run for the Activity.
 */
public class PurchaseCore {
	private static final String TAG = "LinkLib";

	private final PurchaseAPI api;
	/**
	 * One IabHelper per Activity: put on a successful initialize, removed by onDestroy.
	 */
	private final PurchaseHelper helpers;
	private final AuthCore authCore;
	/**
	 * Order records keyed by Activity and order id; post reads them to build the delivery request.
	 */
	private final PurchaseStore store;
	private final Dialogs dialogs = new Dialogs();
	@Nullable
	private BuyListener listener;

	public PurchaseCore(PurchaseAPI api, PurchaseHelper helpers, AuthCore authCore, PurchaseStore store) {
		this.api = api;
		this.helpers = helpers;
		this.authCore = authCore;
		this.store = store;
	}

	/**
	 * Hears how the Link server took a purchase: error is null when it was delivered.
	 */
	private interface Delivered {
		/**
		 * consumable is true only when the stored product_type is "consumable"; receipt is the
		 * server's reply as JSON and is null on error.
		 */
		void onDelivered(@Nullable BuyResult error, String message, JsonObject receipt, boolean consumable);
	}

	public void initialize(final Activity activity, @Nullable BuyListener listener) {
		// Replaced on every call. The lambda below reads this.listener when setup ends, so the
		// listener set most recently hears the result.
		this.listener = listener;
		final IabHelper helper = new IabHelper(activity,
				LicenseKeyDecrypt.decodePublicLicenseKey(AimingLinkConfig.getInstance().getBase64PublicKey()));
		helper.startSetup(result -> {
			if (result.isFailure()) {
				if (this.listener != null) {
					this.listener.onInitializeFailure(result.getMessage());
				}
				return;
			}
			// The helper is stored only after setup succeeds, so calls that need it for this
			// Activity keep failing until a setup has gone through.
			helpers.put(activity, helper);
			if (this.listener != null) {
				this.listener.onInitializeSuccess();
			}
		});
	}

	public void fetchStoreProducts(Activity activity, List<String> ids, final FetchProductsListener listener) throws IllegalStateException {
		helpers.get(activity).querySkuDetailsAsync(ids, (result, skuDetails) -> {
			if (result.isSuccess()) {
				listener.onSuccess(ProductInfo.fromSkuDetails(skuDetails));
			} else {
				listener.onFailure(result.getMessage());
			}
		});
	}

	/**
	 * developerPayload is a JSON object with "world_name" and "game_info".
	 */
	public void buyProduct(final Activity activity, final String productId, final String productType, String developerPayload)
			throws IllegalStateException {
		// Fetched first, so the IllegalStateException comes before any listener is called.
		final IabHelper helper = helpers.get(activity);
		final String gameInfo;
		final String worldName;
		try {
			JSONObject payload = new JSONObject(developerPayload);
			// optString gives "" for a missing key, so a payload such as {} still goes through
			// with empty game info and world name.
			gameInfo = payload.optString("game_info");
			worldName = payload.optString("world_name");
		} catch (JSONException e) {
			buyFailure(BuyResult.ERROR_INVALID_PAYLOAD, e.getMessage());
			return;
		}
		final String token = authCore.getLinkAuthToken(activity);
		if (token == null) {
			buyFailure(BuyResult.ERROR_LINK_USER_NOT_FOUND, "No link auth token is stored.");
			return;
		}
		api.postPurchaseOrdersIdentifier(new PurchaseOrderIdRequestBody(token, gameInfo, productId, worldName))
				.enqueue(new Callback<LinkOrderId>() {
					@Override
					public void onResponse(Call<LinkOrderId> call, Response<LinkOrderId> response) {
						// A 2xx reply without an order id gives ERROR_INVALID_RESPONSE by way of
						// buyResult; a failed reply gives the code mapped from its error_content.
						String orderId = response.body() == null ? null : response.body().getLinkOrderId();
						if (orderId == null) {
							buyFailure(buyResult(response), "HTTP " + response.code());
							return;
						}
						// Recorded before Google Play opens, because post later finds the token,
						// game info, world name and product type by this order id.
						store.put(activity, orderId, token, productType, gameInfo, worldName);
						helper.launchPurchaseFlow(activity, productId, orderId, (result, purchase) -> {
							if (result.isSuccess()) {
								// Success here only means Google Play completed the purchase; the
								// game hears of it after the Link server has delivered it.
								deliver(activity, purchase);
							} else if (result.getResponse() == BillingClient.BillingResponseCode.USER_CANCELED) {
								buyFailure(BuyResult.ERROR_USER_CANCELED, result.getMessage());
							} else if (result.getResponse() == IabHelper.IABHELPER_VERIFICATION_FAILED) {
								buyFailure(BuyResult.ERROR_INCORRECT_RECEIPT, result.getMessage());
							} else {
								buyFailure(BuyResult.ERROR_GOOGLE_PURCHASE_FAILURE, result.getMessage());
							}
						});
					}

					@Override
					public void onFailure(Call<LinkOrderId> call, Throwable t) {
						buyFailure(t instanceof IOException ? BuyResult.ERROR_NETWORK : BuyResult.ERROR_INVALID_RESPONSE,
								t.getMessage());
					}
				});
	}

	/**
	 * Every buy failure is logged even when no listener is set.
	 */
	private void buyFailure(BuyResult result, String message) {
		AimingLinkLogger.error(TAG, "buy failed: " + result + " " + message);
		if (listener != null) {
			listener.onBuyFailure(result, message);
		}
	}

	/**
	 * The step after the purchase check: the Link server delivers the purchase, the game hears of it,
	 * then a consumable is consumed.
	 */
	void deliver(final Activity activity, final Purchase purchase) {
		// The listener hears of success before consumption starts, and a consume result is only
		// logged, so a failed consume is never reported.
		post(activity, purchase, (error, message, receipt, consumable) -> {
			if (error != null) {
				buyFailure(error, message);
				return;
			}
			if (listener != null) {
				listener.onBuySuccess(purchase.getSku(), purchase.getOrderId(), purchase.getPurchaseToken(),
						quantity(purchase), receipt, consumable);
			}
			if (consumable) {
				helpers.get(activity).consumeAsync(purchase, result -> AimingLinkLogger.info(TAG, "consume: " + result));
			}
		});
	}

	/**
	 * Reads quantity from the purchase's original JSON: {"quantity":3} gives 3, and a missing key
	 * or bad JSON gives 1.
	 */
	private static int quantity(Purchase purchase) {
		try {
			return new JSONObject(purchase.getOriginalJson()).optInt("quantity", 1);
		} catch (JSONException e) {
			return 1;
		}
	}

	/**
	 * Posts /purchase/orders with what PurchaseStore keeps of the order; the entry goes once delivered.
	 */
	private void post(final Activity activity, Purchase purchase, final Delivered delivered) {
		// The order id travels with the Google Play purchase and is read back from it by Delivery.
		final String orderId = new Delivery(purchase).getLinkOrderId();
		// The record written by buyProduct; its fields go into the request body.
		final JSONObject entry = store.get(activity, orderId);
		PurchaseOrdersRequestBody body = new PurchaseOrdersRequestBody(entry.optString("link_auth_token"), orderId,
				purchase.getSku(), "google_play", purchase.getOriginalJson(), purchase.getSignature(),
				entry.optString("game_info"), entry.optString("world_name"));
		api.postPurchaseOrders(body).enqueue(new Callback<PurchaseOrdersResponse>() {
			@Override
			public void onResponse(Call<PurchaseOrdersResponse> call, Response<PurchaseOrdersResponse> response) {
				if (response.body() == null) {
					delivered.onDelivered(buyResult(response), "HTTP " + response.code(), null, false);
					return;
				}
				// The record is dropped only after a reply with a body, so an order whose delivery
				// failed keeps its record for a later restore.
				store.remove(activity, orderId);
				delivered.onDelivered(null, null, new Gson().toJsonTree(response.body()).getAsJsonObject(),
						"consumable".equals(entry.optString("product_type")));
			}

			@Override
			public void onFailure(Call<PurchaseOrdersResponse> call, Throwable t) {
				delivered.onDelivered(t instanceof IOException ? BuyResult.ERROR_NETWORK : BuyResult.ERROR_INVALID_RESPONSE,
						t.getMessage(), null, false);
			}
		});
	}

	/**
	 * The error_content of a reply, or null when it has none.
	 */
	@Nullable
	private static String errorContent(Response<?> response) {
		// Any failure to read the body, its content or its key gives null.
		try {
			return ApiClient.parseError(response).getErrorContent();
		} catch (Exception e) {
			return null;
		}
	}

	static BuyResult buyResult(Response<?> response) {
		// A 2xx reply reaching here had an unusable body, so it counts as ERROR_INVALID_RESPONSE.
		if (response.isSuccessful()) {
			return BuyResult.ERROR_INVALID_RESPONSE;
		}
		String error = errorContent(response);
		if (error == null) {
			return BuyResult.ERROR_UNKNOWN;
		}
		// For example, a non-2xx reply with error_content "purchase/disabled" gives
		// ERROR_LINK_SERVER_PURCHASE_DISABLED, and an unlisted value gives ERROR_UNKNOWN.
		switch (error) {
			case "link_user_not_found":
				return BuyResult.ERROR_LINK_USER_NOT_FOUND;
			case "not_found":
				return BuyResult.ERROR_NOT_FOUND;
			case "purchase/incorrect_receipt":
				return BuyResult.ERROR_INCORRECT_RECEIPT;
			case "purchase/retry_limit_exceeded":
				return BuyResult.ERROR_RETRY_LIMIT_EXCEEDED;
			case "purchase/disabled":
				return BuyResult.ERROR_LINK_SERVER_PURCHASE_DISABLED;
			case "purchase/game_server_deliver_failed":
				return BuyResult.ERROR_GAME_SERVER_DELIVER_FAILED;
			case "purchase/external_service_unavailable":
				return BuyResult.ERROR_EXTERNAL_SERVICE_UNAVAILABLE;
			case "purchase/different_link_auth_token":
				return BuyResult.ERROR_DIFFERENT_LINK_AUTH_TOKEN;
			case "purchase/process_conflicted":
				return BuyResult.ERROR_PROCESS_CONFLICTED;
			default:
				return BuyResult.ERROR_UNKNOWN;
		}
	}

	/**
	 * The Billing Library takes its own results, so none is this core's.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
		return false;
	}

	public void onDestroy(Activity activity) {
		// After removal, calls that need a helper for this Activity need initialize again.
		IabHelper helper = helpers.remove(activity);
		if (helper != null) {
			helper.dispose();
		}
	}

	/**
	 * Delivers each owned purchase again, one after another, and consumes the consumables.
	 */
	public void restoreProducts(final Activity activity) throws IllegalStateException {
		final IabHelper helper = helpers.get(activity);
		if (listener != null) {
			// onRestoreBegin comes before the inventory query, so every restore is followed by
			// exactly one onRestoreFinished.
			listener.onRestoreBegin();
		}
		helper.queryInventoryAsync((result, inventory) -> {
			if (result.isFailure()) {
				restoreFinished(BuyResult.ERROR_INVENTORY_FAILURE_FOR_RESTORE, result.getMessage(), null, null);
			} else if (inventory.getAllPurchases().isEmpty()) {
				// Owning nothing is reported as ERROR_NO_NEED_TO_RESTORE with null lists, not as
				// success.
				restoreFinished(BuyResult.ERROR_NO_NEED_TO_RESTORE, "Nothing to restore.", null, null);
			} else {
				restoreNext(activity, helper, inventory.getAllPurchases(), new ArrayList<>(), new ArrayList<>());
			}
		});
	}

	private void restoreNext(final Activity activity, final IabHelper helper, final List<Purchase> purchases,
							 final List<Purchase> restored, final List<Purchase> consumed) {
		// restored grows by one for each delivered purchase, so its size is also the index of the
		// next one. With three purchases, two delivered means index 2 is next, and three delivered
		// means the restore is finished.
		if (restored.size() == purchases.size()) {
			restoreFinished(BuyResult.RESTORE_FINISHED, null, restored, consumed);
			return;
		}
		final Purchase purchase = purchases.get(restored.size());
		post(activity, purchase, (error, message, receipt, consumable) -> {
			// The first delivery error ends the restore, and the listener gets the lists built so
			// far.
			if (error != null) {
				restoreFinished(error, message, restored, consumed);
				return;
			}
			restored.add(purchase);
			if (!consumable) {
				restoreNext(activity, helper, purchases, restored, consumed);
				return;
			}
			// A failed consume does not stop the restore: the purchase stays in restored but is
			// left out of consumed.
			helper.consumeAsync(purchase, result -> {
				if (result.isSuccess()) {
					consumed.add(purchase);
				}
				restoreNext(activity, helper, purchases, restored, consumed);
			});
		});
	}

	private void restoreFinished(BuyResult result, @Nullable String message,
								 @Nullable List<Purchase> restored, @Nullable List<Purchase> consumed) {
		if (listener != null) {
			listener.onRestoreFinished(result, message, restored, consumed);
		}
	}

	public void checkAvailableBySetting(Activity activity, final AvailableListenerSetting listener) {
		UserManager users = (UserManager) activity.getSystemService(Context.USER_SERVICE);
		// A restricted profile is ruled out on the device, before any request is made.
		if (users.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS)) {
			listener.onResult(AvailableResultSetting.UNAVAILABLE_RESTRICTED_PROFILE);
			return;
		}
		api.getPurchaseStatus().enqueue(new Callback<PurchaseStatus>() {
			@Override
			public void onResponse(Call<PurchaseStatus> call, Response<PurchaseStatus> response) {
				// Non-2xx gives ERROR_SERVER, a 2xx without a body gives ERROR_UNKNOWN, and
				// otherwise the server's flag chooses between AVAILABLE and
				// UNAVAILABLE_SERVER_SETTING.
				if (!response.isSuccessful()) {
					listener.onResult(AvailableResultSetting.ERROR_SERVER);
				} else if (response.body() == null) {
					listener.onResult(AvailableResultSetting.ERROR_UNKNOWN);
				} else {
					listener.onResult(response.body().isAvailable()
							? AvailableResultSetting.AVAILABLE : AvailableResultSetting.UNAVAILABLE_SERVER_SETTING);
				}
			}

			@Override
			public void onFailure(Call<PurchaseStatus> call, Throwable t) {
				listener.onResult(t instanceof IOException
						? AvailableResultSetting.ERROR_NETWORK : AvailableResultSetting.ERROR_UNKNOWN);
			}
		});
	}

	/**
	 * An account without a registered age is asked for it.
	 */
	public void checkAvailableByAge(Activity activity, AvailableListenerAge listener) throws IllegalStateException {
		// The returned helper is not used; the call only ties this method to initialize having run
		// for the Activity.
		helpers.get(activity);
		api.getPurchaseAgesChild(authCore.getLinkAuthToken(activity)).enqueue(ageCallback(activity, listener));
	}

	/**
	 * Asks for the year and month of birth until both are numbers, then registers them.
	 */
	public void inputAge(final Activity activity, final AvailableListenerAge listener) {
		// The value order follows the label ids passed last: values[0] is the year and values[1]
		// the month.
		dialogs.showInput(activity, R.string.linklib_age_title, values -> {
			if (values == null) {
				// A null result means the user closed the dialog.
				listener.onResult(AvailableResultAge.UNAVAILABLE_CANCELED);
				return;
			}
			int year;
			int month;
			try {
				year = Integer.parseInt(values[0].trim());
				month = Integer.parseInt(values[1].trim());
			} catch (NumberFormatException e) {
				// Non-numeric input shows the dialog again with no limit on retries; numbers are
				// not range checked here, so the server judges them.
				inputAge(activity, listener);
				return;
			}
			api.postPurchaseAges(new PurchaseAgesRequestBody(authCore.getLinkAuthToken(activity), year, month))
					.enqueue(ageCallback(activity, listener));
		}, R.string.linklib_year, R.string.linklib_month);
	}

	private Callback<PurchaseAge> ageCallback(final Activity activity, final AvailableListenerAge listener) {
		return new Callback<PurchaseAge>() {
			@Override
			public void onResponse(Call<PurchaseAge> call, Response<PurchaseAge> response) {
				// For a 2xx reply, ageResult maps the body's result.
				if (response.isSuccessful()) {
					listener.onResult(ageResult(response.body()));
					return;
				}
				String error = errorContent(response);
				// "not_found" means no age is registered yet, so the user is prompted; this is how
				// checkAvailableByAge leads into inputAge.
				if ("not_found".equals(error)) {
					inputAge(activity, listener);
				} else {
					listener.onResult("link_user_not_found".equals(error)
							? AvailableResultAge.ERROR_LINKUSER_NOT_FOUND : AvailableResultAge.ERROR_SERVER);
				}
			}

			@Override
			public void onFailure(Call<PurchaseAge> call, Throwable t) {
				listener.onResult(t instanceof IOException ? AvailableResultAge.ERROR_NETWORK : AvailableResultAge.ERROR_SERVER);
			}
		};
	}

	static AvailableResultAge ageResult(@Nullable PurchaseAge age) {
		// A null body or a null result falls to the default and gives ERROR_UNKNOWN, as does any
		// unlisted value.
		switch (age == null || age.getResult() == null ? "" : age.getResult()) {
			case "available":
				return AvailableResultAge.AVAILABLE;
			case "registered":
				return AvailableResultAge.REGISTERED;
			case "unavailable_child_without_parent":
				return AvailableResultAge.UNAVAILABLE_CHILD_WITHOUT_PARENT;
			default:
				return AvailableResultAge.ERROR_UNKNOWN;
		}
	}

	public void requestBirthDate(Activity activity, final RequestBirthDateListener listener) throws IllegalStateException {
		// As in checkAvailableByAge, the call only requires initialize to have run.
		helpers.get(activity);
		api.getAgeBirthdate(authCore.getLinkAuthToken(activity)).enqueue(new Callback<PurchaseBirthdate>() {
			@Override
			public void onResponse(Call<PurchaseBirthdate> call, Response<PurchaseBirthdate> response) {
				PurchaseBirthdate birthdate = response.body();
				// Any reply with a body counts as success; in practice that is a 2xx reply.
				if (birthdate != null) {
					listener.onSuccess(birthdate.getBirthYear(), birthdate.getBirthMonth());
					return;
				}
				String error = errorContent(response);
				// A 2xx without a body gives ERROR_UNKNOWN. Otherwise error_content decides:
				// "not_found" gives ERROR_NOT_REGISTERED, "link_user_not_found" gives
				// ERROR_LINK_USER_NOT_FOUND, and anything else gives ERROR_SERVER.
				RequestBirthDateResult result = response.isSuccessful() ? RequestBirthDateResult.ERROR_UNKNOWN
						: "not_found".equals(error) ? RequestBirthDateResult.ERROR_NOT_REGISTERED
						: "link_user_not_found".equals(error) ? RequestBirthDateResult.ERROR_LINK_USER_NOT_FOUND
						: RequestBirthDateResult.ERROR_SERVER;
				listener.onFailure(result, "HTTP " + response.code());
			}

			@Override
			public void onFailure(Call<PurchaseBirthdate> call, Throwable t) {
				listener.onFailure(t instanceof IOException
						? RequestBirthDateResult.ERROR_NETWORK : RequestBirthDateResult.ERROR_UNKNOWN, t.getMessage());
			}
		});
	}
}
