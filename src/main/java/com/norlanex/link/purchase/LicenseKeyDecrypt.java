/*
 * Called wherever an IabHelper is built with a configured key, in PurchaseCore and StoreSession.
 */
package com.norlanex.link.purchase;

/**
 * Gives the Google Play public licence key of a config. Configs give the key in plain base64, so it
 * is returned as given.
 */
public class LicenseKeyDecrypt {

	public static String decodePublicLicenseKey(String publicLicenseKey) {
		return publicLicenseKey;
	}
}
