/* Stand-in for the Google Play Billing Library 3 (not available here); see BillingClient. */
package com.android.billingclient.api;

public class AccountIdentifiers {
	private final String obfuscatedProfileId;

	AccountIdentifiers(String obfuscatedProfileId) {
		this.obfuscatedProfileId = obfuscatedProfileId;
	}

	public String getObfuscatedProfileId() {
		return obfuscatedProfileId;
	}
}
