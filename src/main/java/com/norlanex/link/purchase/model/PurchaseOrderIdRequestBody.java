/*
 * Holds the JSON body that asks the server for a link order ID. Gson writes each final field under
 * its serialized name.
 */
package com.norlanex.link.purchase.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for retrieving link order ID
 */
public class PurchaseOrderIdRequestBody {

    /**
     * link_auth_token
     */
    @SerializedName("link_auth_token")
    final String linkAuthToken;
    /**
     * game_info
     */
    @SerializedName("game_info")
    final String gameInfo;
    /**
     * product_id
     */
    @SerializedName("product_id")
    final String productId;
    /**
     * world_name
     */
    @SerializedName("world_name")
    final String worldName;

    @SerializedName("store_type")
    final String storeType;

    public PurchaseOrderIdRequestBody(String linkAuthToken, String gameInfo, String productId, String worldName) {
        this.linkAuthToken = linkAuthToken;
        this.gameInfo = gameInfo;
        this.productId = productId;
        this.worldName = worldName;
        // The store type is fixed here and not taken from the caller, so every body built by this
        // constructor sends store_type as google_play.
        this.storeType = "google_play";
    }
}
