/*
 * Gson model of a reply that carries link_auth_token; the getter returns null when the key is
 * absent.
 */
package com.norlanex.link.auth.model;

import com.google.gson.annotations.SerializedName;

/**
 * Link auth token of an account
 */
public class LinkAuthToken {

	@SerializedName("link_auth_token")
	private String linkAuthToken;

	public String getLinkAuthToken() {
		return linkAuthToken;
	}
}
