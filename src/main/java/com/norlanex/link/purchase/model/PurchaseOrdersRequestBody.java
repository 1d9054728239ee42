/*
 * Carries what the server needs to deliver a store purchase: the auth token and link order id kept
 * for the order, the product id, receipt and signature from the store, and the game info and world
 * name. Gson serializes each field under the snake_case name shown. The constructor takes them in
 * that same order, and since all eight are Strings, swapped arguments compile unnoticed.
 */
package com.norlanex.link.purchase.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for delivering a store purchase
 */
public class PurchaseOrdersRequestBody {

	@SerializedName("link_auth_token")
	final String linkAuthToken;
	@SerializedName("link_order_id")
	final String linkOrderId;
	@SerializedName("product_id")
	final String productId;
	@SerializedName("store_type")
	final String storeType;
	@SerializedName("receipt")
	final String receipt;
	@SerializedName("signature")
	final String signature;
	@SerializedName("game_info")
	final String gameInfo;
	@SerializedName("world_name")
	final String worldName;

	public PurchaseOrdersRequestBody(String linkAuthToken, String linkOrderId, String productId, String storeType,
									 String receipt, String signature, String gameInfo, String worldName) {
		this.linkAuthToken = linkAuthToken;
		this.linkOrderId = linkOrderId;
		this.productId = productId;
		this.storeType = storeType;
		this.receipt = receipt;
		this.signature = signature;
		this.gameInfo = gameInfo;
		this.worldName = worldName;
	}
}
