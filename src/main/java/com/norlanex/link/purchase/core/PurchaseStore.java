/*
 * Keeps one JSON string per link order id in private SharedPreferences, holding the auth token,
 * product type, game info and world name given to put. get reads that entry back and remove drops
 * it. Every call opens the same file through preferences(context), so any Context of the app sees
 * the same entries.
 */
package com.norlanex.link.purchase.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What buyProduct knows of an order, kept by link order id until the order is delivered.
 */
public class PurchaseStore {
	private static final String PREFERENCES = "com.norlanex.link.purchase";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public void put(Context context, String linkOrderId, String linkAuthToken, String productType,
				  String gameInfo, String worldName) {
		Map<String, String> entry = new HashMap<>();
		entry.put("link_auth_token", linkAuthToken);
		entry.put("product_type", productType);
		entry.put("game_info", gameInfo);
		entry.put("world_name", worldName);
		// apply writes in the background, and a put for an id already kept replaces its whole
		// entry.
		preferences(context).edit().putString(linkOrderId, new JSONObject(entry).toString()).apply();
	}

	/**
	 * The entry of an order; an empty one when none is kept.
	 */
	public JSONObject get(Context context, String linkOrderId) {
		try {
			// A missing id reads as "{}", so the caller gets an empty object rather than null;
			// stored text that fails to parse is treated the same way.
			return new JSONObject(preferences(context).getString(linkOrderId, "{}"));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	public void remove(Context context, String linkOrderId) {
		preferences(context).edit().remove(linkOrderId).apply();
	}
}
