/*
 * Robolectric tests of AimingLink's debug logging switch with its log listener, and of the
 * reported SDK version.
 */
package com.norlanex.link;

import static org.junit.Assert.*;

import android.app.Activity;

import com.norlanex.link.common.AimingLinkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AimingLinkTest {

	@Test
	public void logListenerHearsTheLoggerOnlyWhileRegisteredAndDebugIsOn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TestSupport.Calls log = new TestSupport.Calls();
		AimingLink.LogListener listener = log.as(AimingLink.LogListener.class);
		AimingLink.setDebugLogEnable(true);
		AimingLink.registerLogListener(listener);
		try {
			assertTrue(AimingLink.isDebugEnable());
			AimingLinkConfig.initialize(activity, "token", "http://localhost/", "Gems", "key", false);
			// call[1] is the second argument of a recorded listener call; one call carrying the
			// initialize trace line is enough.
			assertTrue(log.args.stream().anyMatch(call -> call[1].equals("===> com.norlanex.link.common.AimingLinkConfig::initialize")));

			int heard = log.names.size();
			AimingLink.setDebugLogEnable(false);
			assertFalse(AimingLink.isDebugEnable());
			AimingLinkConfig.initialize(activity, "token", "http://localhost/", "Gems", "key", false);
			AimingLink.setDebugLogEnable(true);
			AimingLink.unregisterLogListener(listener);
			AimingLinkConfig.initialize(activity, "token", "http://localhost/", "Gems", "key", false);
			assertEquals(heard, log.names.size());
		} finally {
			AimingLink.unregisterLogListener(listener);
			AimingLink.setDebugLogEnable(false);
		}
	}

	@Test
	public void sdkVersionIsThePomVersion() {
		// link.sdk.version must be set as a system property for the test run; without it the
		// expected value is null.
		assertEquals(System.getProperty("link.sdk.version"), AimingLink.getLinkSDKVersion());
	}
}
