/*
 * Receives the reply to a purchase order post. Gson fills the private fields by their serialized
 * names, and callers read them through the getters. The balance is kept as a raw JsonObject, so
 * its keys are not checked when the reply is parsed, and purchased points sit in the nested
 * Purchased class.
 */
package com.norlanex.link.purchase.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Response of purchase orders
 */
public class PurchaseOrdersResponse {

    /**
     * Balance
     */
    @SerializedName("balance")
    private JsonObject balance;

    /**
     * Purchase item info from client
     */
    @SerializedName("game_info")
    private String gameInfo;

    /**
     * Purchased points
     */
    @SerializedName("purchased")
    private Purchased purchased;

    /**
     * Result
     */
    @SerializedName("result")
    private String result;

    /**
     * World Name
     */
    @SerializedName("world_name")
    private String worldName;


    /**
     * Returned as the parsed JSON tree, or null when the reply had no balance key, since Gson
     * leaves an absent field unset.
     */
    public JsonObject getBalance() {
        return balance;
    }

    public String getGameInfo() {
        return gameInfo;
    }

    /**
     * Null when the reply has no purchased object, so check it before reading points.
     */
    public Purchased getPurchased() {
        return purchased;
    }

    public String getResult() {
        return result;
    }

    public String getWorldName() {
        return worldName;
    }

    public void setBalance(JsonObject balance) {
        this.balance = balance;
    }

    public void setGameInfo(String gameInfo) {
        this.gameInfo = gameInfo;
    }

    public void setPurchased(Purchased purchased) {
        this.purchased = purchased;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setWorldName(String worldName) {
        this.worldName = worldName;
    }

    /**
     * Purchased points
     */
    public class Purchased {
        /**
         * Points
         */
        @SerializedName("points")
        private int points;

        /**
         * Stays 0 when the purchased object has no points key, because Gson leaves an absent int
         * field at its default.
         */
        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }
    }

}
