package com.norlanex.link.registration.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for deleting user authentication data
 *
 */
public class RegistrationDeleteRequestBody {
    /**
     * link_auth_token
     */
    @SerializedName("link_auth_token")
    final String linkAuthToken;

    /**
     * The token is the only value sent, under "link_auth_token", to delete registration data.
     */
    public RegistrationDeleteRequestBody(String linkAuthToken) {
        this.linkAuthToken = linkAuthToken;
    }
}
