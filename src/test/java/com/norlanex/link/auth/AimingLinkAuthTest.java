/*
 * Exercises AimingLinkAuth's public entry points against the LinkServerStandIn started by
 * TestSupport.initialize. Each listener or callback is built by TestSupport.Calls, which records
 * every invocation as a string such as "onSuccess <token>" that the test reads back by index. Each
 * test gets a fresh activity from setUp. Most tests first obtain a token through
 * TestSupport.requestToken, because deletion and export need one stored. The last test points
 * AimingLinkConfig at a MockWebServer and drives AuthCore directly.
 */
package com.norlanex.link.auth;

import static org.junit.Assert.*;

import android.app.Activity;

import com.norlanex.link.AimingLink;
import com.norlanex.link.TestSupport;
import com.norlanex.link.auth.api.AuthApiFactory;
import com.norlanex.link.auth.core.AuthCore;
import com.norlanex.link.common.AimingLinkConfig;
import com.norlanex.link.server.LinkServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AimingLinkAuthTest {
	private Activity activity;
	private LinkServerStandIn server;
	/**
	 * One recorder serves every callback in a test, and call(i) counts invocations across all of
	 * them. So indices keep climbing from one callback type to the next: 0 for the export, then 1
	 * to 4 for the restores.
	 */
	private final TestSupport.Calls calls = new TestSupport.Calls();

	@Before
	public void setUp() throws Exception {
		// setup() drives the activity through its creation lifecycle, so it can serve as the
		// Context for every SDK call.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The server is kept so tests can set its down flag.
		server = TestSupport.initialize(activity);
	}

	@Test
	public void requestedTokenIsStoredAndAnsweredAgain() throws Exception {
		String token = TestSupport.requestToken(activity);
		assertEquals(token, AimingLinkAuth.getLinkAuthToken(activity));
		// With the server down, the second request can only return the same token if it is
		// answered from what was stored, not from the network.
		server.down = true;
		assertEquals(token, TestSupport.requestToken(activity));

		// setLinkAuthToken overwrites the stored value, and getLinkAuthToken returns it as given,
		// with no server round trip.
		AimingLinkAuth.setLinkAuthToken(activity, "other");
		assertEquals("other", AimingLinkAuth.getLinkAuthToken(activity));
	}

	@Test
	public void deleteAccountDeletesTheStoredToken() throws Exception {
		AimingLinkAuth.DeleteAccountListener listener = calls.as(AimingLinkAuth.DeleteAccountListener.class);
		// With no token stored, deleteAccount throws at once instead of answering the listener, so
		// call(0) below is the reply to the second attempt.
		assertThrows(IllegalStateException.class, () -> AimingLinkAuth.deleteAccount(activity, listener));
		TestSupport.requestToken(activity);
		AimingLinkAuth.deleteAccount(activity, listener);
		assertEquals("onSuccess", calls.call(0));
		// A successful delete also clears the stored token, so the getter answers null.
		assertNull(AimingLinkAuth.getLinkAuthToken(activity));
	}

	@Test
	public void exportTokenRestoresTheAccountOnce() throws Exception {
		String token = TestSupport.requestToken(activity);
		AimingLinkAuth.createLinkExportToken(activity, calls.as(AimingLinkAuth.CreateLinkExportTokenCallback.class));
		// The export token is whatever follows the "onSuccess " prefix of the recorded call.
		String exportToken = calls.call(0).substring("onSuccess ".length());

		// Storing a different token forces the restore to write the original account's token back,
		// rather than pass by leaving it unchanged.
		AimingLinkAuth.setLinkAuthToken(activity, "another-account");
		AimingLinkAuth.RestoreLinkAccountCallback callback = calls.as(AimingLinkAuth.RestoreLinkAccountCallback.class);
		AimingLinkAuth.restoreLinkAccountWithToken(activity, exportToken, callback);
		assertEquals("onSuccess " + token, calls.call(1));
		assertEquals(token, AimingLinkAuth.getLinkAuthToken(activity));

		// The order matters. The reused export token fails as already used, an unknown token maps
		// to NOT_FOUND, and only after that is the server taken down so that the last restore maps
		// to NETWORK.
		AimingLinkAuth.restoreLinkAccountWithToken(activity, exportToken, callback);
		assertEquals("onFailure AUTH_ACTION_TOKEN_ALREADY_USED", calls.call(2));
		AimingLinkAuth.restoreLinkAccountWithToken(activity, "unknown", callback);
		assertEquals("onFailure NOT_FOUND", calls.call(3));
		server.down = true;
		AimingLinkAuth.restoreLinkAccountWithToken(activity, exportToken, callback);
		assertEquals("onFailure NETWORK", calls.call(4));
	}

	@Test
	public void systemInfoIsOrdered() {
		// List.copyOf keeps the map's iteration order, so this passes only if systemInfo returns
		// its keys in insertion order.
		assertEquals(List.of("os", "os_version", "device_model", "app_version", "sdk_version"),
				List.copyOf(AimingLinkAuth.systemInfo(activity).keySet()));
		assertEquals("Android", AimingLinkAuth.systemInfo(activity).get("os"));
		assertEquals(AimingLink.getLinkSDKVersion(), AimingLinkAuth.systemInfo(activity).get("sdk_version"));
	}

	/** AuthCore's error mappings, on replies that the stand-in does not give. */
	@Test
	public void serverErrorsMapToErrorCodes() throws Exception {
		// MockWebServer answers requests with the enqueued replies in FIFO order, so each enqueue
		// below feeds exactly the one core call that follows it.
		MockWebServer mock = new MockWebServer();
		AimingLinkConfig.initialize(activity, "access-token", mock.url("/").toString(), "Gems", "key", false);
		// The core is built only after AimingLinkConfig names the mock's URL, so its requests meet
		// the enqueued replies.
		AuthCore core = new AuthCore(AuthApiFactory.create());

		// A 500 with a JSON body maps to API. A 200 whose body is an empty object, with no token
		// in it, maps to INVALID_RESPONSE.
		mock.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
		core.requestLinkAuthToken(activity, calls.as(AimingLinkAuth.LinkAuthTokenListener.class));
		assertEquals("onFailure API", calls.call(0));
		mock.enqueue(new MockResponse().setBody("{}"));
		core.requestLinkAuthToken(activity, calls.as(AimingLinkAuth.LinkAuthTokenListener.class));
		assertEquals("onFailure INVALID_RESPONSE", calls.call(1));

		// On restore, a 400 whose error_content names an expired action token maps to
		// AUTH_ACTION_TOKEN_EXPIRED. A bare 500 with no body falls through to UNKNOWN.
		mock.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error_content\":\"auth/auth_action_token_expired\"}"));
		core.restoreLinkAccountWithToken(activity, "expired", calls.as(AimingLinkAuth.RestoreLinkAccountCallback.class));
		assertEquals("onFailure AUTH_ACTION_TOKEN_EXPIRED", calls.call(2));
		mock.enqueue(new MockResponse().setResponseCode(500));
		core.restoreLinkAccountWithToken(activity, "broken", calls.as(AimingLinkAuth.RestoreLinkAccountCallback.class));
		assertEquals("onFailure UNKNOWN", calls.call(3));

		// A token is stored so deleteAccount passes its precondition. The failed delete must then
		// leave that token in place.
		core.setLinkAuthToken(activity, "token");
		mock.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
		core.deleteAccount(activity, calls.as(AimingLinkAuth.DeleteAccountListener.class));
		assertEquals("onFailure UNKNOWN", calls.call(4));
		assertEquals("token", core.getLinkAuthToken(activity));

		// Once the mock is shut down, the connection itself fails, which maps to NETWORK.
		mock.shutdown();
		core.createLinkExportToken(activity, calls.as(AimingLinkAuth.CreateLinkExportTokenCallback.class));
		assertEquals("onFailure NETWORK", calls.call(5));
	}
}
