/*
 * Holds the id Gson reads from a reply's link_order_id field; it stays null when the reply has no
 * such field.
 */
package com.norlanex.link.purchase.model;

import com.google.gson.annotations.SerializedName;

/**
 * Link order ID
 */
public class LinkOrderId {

	@SerializedName("link_order_id")
	private String linkOrderId;

	public String getLinkOrderId() {
		return linkOrderId;
	}
}
