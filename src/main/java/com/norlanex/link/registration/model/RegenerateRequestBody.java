package com.norlanex.link.registration.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for re-generation link code step
 *
 */
public class RegenerateRequestBody {
    /**
     * link_auth_token
     */
    @SerializedName("link_auth_token")
    final String linkAuthToken;

    /**
     * The token is the only value sent, under "link_auth_token".
     */
    public RegenerateRequestBody(String linkAuthToken) {
        this.linkAuthToken = linkAuthToken;
    }
}
