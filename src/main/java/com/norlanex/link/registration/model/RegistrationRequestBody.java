/*
 * Carries the auth token and email sent to register and obtain a link code. Gson serializes the
 * final fields by name, and the getters expose the same values.
 */
package com.norlanex.link.registration.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for obtaining link code
 *
 */
public class RegistrationRequestBody {

    /**
     * link_auth_token
     */
    @SerializedName("link_auth_token")
    final String linkAuthToken;
    /**
     * Sent as given. No format check happens here, so a malformed address is left for the server
     * to reject.
     */
    @SerializedName("email")
    final String email;

    public RegistrationRequestBody(String linkAuthToken, String email) {
        this.linkAuthToken = linkAuthToken;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getLinkAuthToken() {
        return linkAuthToken;
    }
}
