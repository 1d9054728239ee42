/*
 * StoreChecker and StoreSession pass these to a StoreCallback's onFailure, together with a Google
 * Play message.
 */
package com.norlanex.link.common;

/**
 * Failures that AimingLinkPurchaseBridge reports to Unity.
 */
public enum AimingLinkBridgeResult {
	GOOGLE_PLAY_INCORRECT_PURCHASE_CONFIG,
	GOOGLE_PLAY_UNAVAILABLE,
	GOOGLE_PLAY_USER_CANCELED,
	GOOGLE_PLAY_ERROR,
}
