/*
 * Gson writes these three fields under their snake_case names as the body of the birth
 * registration request; the year and month are sent as given, with no range check here.
 */
package com.norlanex.link.purchase.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for registering the year and month of birth
 */
public class PurchaseAgesRequestBody {

	@SerializedName("link_auth_token")
	final String linkAuthToken;
	@SerializedName("birth_year")
	final int birthYear;
	@SerializedName("birth_month")
	final int birthMonth;

	public PurchaseAgesRequestBody(String linkAuthToken, int birthYear, int birthMonth) {
		this.linkAuthToken = linkAuthToken;
		this.birthYear = birthYear;
		this.birthMonth = birthMonth;
	}
}
