/*
 * Shared helpers for Robolectric tests. initialize starts LinkServerStandIn, fills the test
 * BillingClient with two products and then runs AimingLinkConfig. await polls the main looper,
 * nextDialog and press drive the AlertDialog found last, and Calls records listener calls through
 * a dynamic proxy. shown is static, so nextDialog must run before press finds a dialog to act on.
 */
package com.norlanex.link;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.norlanex.link.auth.AimingLinkAuth;
import com.norlanex.link.common.AimingLinkConfig;
import com.norlanex.link.purchase.util.Purchase;
import com.norlanex.link.server.LinkServerStandIn;

import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the stand-ins set up as a game sets the SDK up, the wait for replies, the
 * dialogs, and a listener that records its calls.
 */
public final class TestSupport {
	/** A well-formed RSA public key whose private half was thrown away: no signature verifies. */
	public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoCDOZ2vsbi0j/dOK/73lETrUNcmOWO8x13wlDJv1M0bU2y7cWii4xJEU3BaPJ9uk5uQpN38z6UnjxadDXiV+XK4nFtRu+YHZYgJSw3jvzUqM+Pd+l0dWldax2znqJ9TuRS2yzknOoGOPXG/SD6rOMCOWB6KjcdjXPYUydXsOHAzVm2iyXzNjn/7o3y99GA5u8AWcC6m7psxF5edHbraEMvIaoSrJg6c/CRQoydPiJnHyioq4sULoHKlSIxbh9NSz4AqJhknI7feYvGtiBwe/K+Hu9WCGOx8omIklaamPa65AC+AawPTwkFy+8sHmPJsDmX8c8IaS2hYv+99fba/I7QIDAQAB";

	/**
	 * The dialog nextDialog found last; press types into and clicks it, and the next nextDialog
	 * waits for a different one.
	 */
	private static AlertDialog shown;

	private TestSupport() {
	}

	/**
	 * Points AimingLinkConfig at the Link server stand-in; the billing stand-in sells gem_100 and
	 * gem_500 and owns nothing.
	 */
	public static LinkServerStandIn initialize(Activity activity) throws Exception {
		LinkServerStandIn server = LinkServerStandIn.start();
		// These flags are set on every initialize, so each test starts with down false and
		// purchaseAvailable true whatever an earlier test changed.
		server.down = false;
		server.purchaseAvailable = true;
		BillingClient.reset();
		BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"gem_100\",\"title\":\"100 Gems\",\"price\":\"$0.99\"}"));
		BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"gem_500\",\"title\":\"500 Gems\",\"price\":\"$3.99\"}"));
		// PUBLIC_KEY is passed as the key, and no signature verifies with it.
		AimingLinkConfig.initialize(activity, "access-token", server.url(), "Gems", PUBLIC_KEY, false);
		return server;
	}

	/** Requests and answers a link auth token. */
	public static String requestToken(Activity activity) throws InterruptedException {
		Calls calls = new Calls();
		AimingLinkAuth.requestLinkAuthToken(activity, calls.as(AimingLinkAuth.LinkAuthTokenListener.class));
		// If the first listener call is "onSuccess abc", this returns "abc".
		return calls.call(0).substring("onSuccess ".length());
	}

	/** A Google Play purchase of sku, which no key verifies. */
	public static Purchase purchase(String sku, String purchaseToken, String obfuscatedProfileId) throws Exception {
		return new Purchase("{\"orderId\":\"GPA." + purchaseToken + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\""
				+ purchaseToken + "\",\"obfuscatedProfileId\":\"" + obfuscatedProfileId + "\"}", "c2lnbmF0dXJl");
	}

	/** Runs the main looper until the condition holds: replies come back from OkHttp's threads. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of idling and 10 ms sleeps, about five seconds, before the assertion
		// fails with "timed out". Idling runs the callbacks that the replies post to the main
		// looper.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Waits for the next dialog and answers its message. */
	public static String nextDialog() throws InterruptedException {
		AlertDialog previous = shown;
		// A dialog counts only if it differs from the previous one and is still showing, so a
		// dialog that replaces another of the same kind is still seen as new.
		await(() -> (shown = ShadowAlertDialog.getLatestAlertDialog()) != null && shown != previous && shown.isShowing());
		// String.valueOf turns a null message into "null".
		return String.valueOf(shadowOf(shown).getMessage());
	}

	/** Types the values into the fields of the dialog shown, then presses button. */
	public static void press(int button, String... values) {
		for (int i = 0; i < values.length; i++) {
			((EditText) ((LinearLayout) shadowOf(shown).getView()).getChildAt(i)).setText(values[i]);
		}
		shown.getButton(button).performClick();
		// Idles the main looper so work the click posted, such as the dialog's dismissal, has run
		// before press returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A listener of any interface that records each call: its method name and arguments. */
	public static final class Calls implements InvocationHandler {
		public final List<String> names = new ArrayList<>();
		public final List<Object[]> args = new ArrayList<>();

		public <T> T as(Class<T> type) {
			// The proxy implements only type, and every call on it goes to invoke.
			return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] arguments) throws Exception {
			if (method.getDeclaringClass() == Object.class) {
				// equals, hashCode and toString run on this Calls object instead of being
				// recorded, so keeping the proxy in a set or map adds no calls.
				return method.invoke(this, arguments);
			}
			names.add(method.getName());
			// A method with no parameters arrives with null arguments, which are stored as an
			// empty array so call() can read its length.
			args.add(arguments == null ? new Object[0] : arguments);
			// Every recorded method returns null, so a listener method with a primitive return
			// type would throw on unboxing.
			return null;
		}

		/** Call number index (from 0) once it has come: its name and first argument, like "onFailure NETWORK". */
		public String call(int index) throws InterruptedException {
			// Blocks through await until the call at index has been recorded. call(0) right after
			// an async request therefore waits for the first reply.
			await(() -> names.size() > index);
			Object[] call = args.get(index);
			return names.get(index) + (call.length > 0 ? " " + call[0] : "");
		}
	}
}
