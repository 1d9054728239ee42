/*
 * Gson reads available, and a reply without it leaves it false, so purchases count as not allowed.
 */
package com.norlanex.link.purchase.model;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the game allows purchases now
 */
public class PurchaseStatus {

	@SerializedName("available")
	private boolean available;

	public boolean isAvailable() {
		return available;
	}
}
