/*
 * Gson fills email and code from a registration reply. Dialogs.showCode formats both into its
 * message, so a missing field shows there as "null".
 */
package com.norlanex.link.registration.model;

import com.google.gson.annotations.SerializedName;

/**
 * Registered email and its link code
 *
 */
public class Registration {
	@SerializedName("email")
	private String email;
	@SerializedName("code")
	private String code;

	public String getEmail() {
		return email;
	}

	public String getCode() {
		return code;
	}
}
