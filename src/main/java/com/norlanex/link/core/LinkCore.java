/*
 * Passes debug switching and log listener registration straight through to AimingLinkLogger, so
 * their state is held there and not in this object. The SDK version is read again from a
 * properties resource on every call.
 */
package com.norlanex.link.core;

import com.norlanex.link.LogListener;
import com.norlanex.link.common.AimingLinkLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Debug output, log listeners and the SDK version behind AimingLink.
 */
public class LinkCore {

	public boolean isDebugEnabled() {
		return AimingLinkLogger.isDebugEnabled();
	}

	public void setDebugEnabled(boolean enable) {
		AimingLinkLogger.setDebugEnabled(enable);
	}

	public void registerLogListener(LogListener listener) {
		AimingLinkLogger.registerLogListener(listener);
	}

	public void unregisterLogListener(LogListener listener) {
		AimingLinkLogger.unregisterLogListener(listener);
	}

	/**
	 * The build writes its version into version.properties.
	 */
	public String getLinkSDKVersion() {
		Properties properties = new Properties();
		// The resource name is resolved against this class's package. When it cannot be read, the
		// error is logged and getProperty below returns null.
		try (InputStream in = LinkCore.class.getResourceAsStream("version.properties")) {
			properties.load(in);
		} catch (IOException e) {
			AimingLinkLogger.error("LinkLib", "SDK version is not readable.", e);
		}
		return properties.getProperty("version");
	}
}
