/*
 * Gson fills result from the reply's result field; it stays null when the reply has none.
 */
package com.norlanex.link.purchase.model;

import com.google.gson.annotations.SerializedName;

/**
 * Purchase availability by age: "available", "registered" or "unavailable_child_without_parent"
 */
public class PurchaseAge {

	@SerializedName("result")
	private String result;

	public String getResult() {
		return result;
	}
}
