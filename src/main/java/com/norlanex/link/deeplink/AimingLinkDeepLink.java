/*
 * Logs the URL, then sends it unchanged as the string argument of OnAcceptUrl; nothing more
 * happens on the Java side.
 */
package com.norlanex.link.deeplink;

import com.norlanex.link.common.AimingLinkLogger;
import com.unity3d.player.UnityPlayer;

/**
 * Hands the URL of a deep link to the game object "AimingLinkDeepLink" of the Unity scene.
 */
public class AimingLinkDeepLink {

	public static void onAcceptUrl(String url) {
		AimingLinkLogger.info("LinkLib", "deep link: " + url);
		UnityPlayer.UnitySendMessage("AimingLinkDeepLink", "OnAcceptUrl", url);
	}
}
