/*
 * Carries the token, email and link code that restore authentication data, serialized by Gson
 * under their JSON names.
 */
package com.norlanex.link.registration.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for restoring authentication data
 *
 */
public class RegistrationRestoreRequestBody {
    /**
     * link_auth_token
     */
    @SerializedName("link_auth_token")
    final String linkAuthToken;
    /**
     * email
     */
    @SerializedName("email")
    final String email;
    /**
     * 交換コード - link code
     */
    @SerializedName("code")
    final String code;


    /**
     * The exchangeCode argument is stored in code, so it goes out under the JSON key code.
     */
    public RegistrationRestoreRequestBody(String linkAuthToken, String email, String exchangeCode) {
        this.linkAuthToken = linkAuthToken;
        this.email = email;
        this.code = exchangeCode;
    }
}
