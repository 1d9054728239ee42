/* Stand-in for the Google Play Billing Library 3 (not available here); see BillingClient. */
package com.android.billingclient.api;

public class BillingFlowParams {
	private SkuDetails skuDetails;

	public static Builder newBuilder() {
		return new Builder();
	}

	public SkuDetails getSkuDetails() {
		return skuDetails;
	}

	public static class Builder {
		private final BillingFlowParams params = new BillingFlowParams();

		public Builder setSkuDetails(SkuDetails skuDetails) {
			params.skuDetails = skuDetails;
			return this;
		}

		/**
		 * Drops the id here, while the library attaches it to the resulting purchase.
		 */
		public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
			return this;
		}

		public BillingFlowParams build() {
			return params;
		}
	}
}
