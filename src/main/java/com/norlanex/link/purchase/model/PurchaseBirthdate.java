/*
 * Gson reads birth_year and birth_month, and a field missing from the reply leaves its int at 0.
 */
package com.norlanex.link.purchase.model;

import com.google.gson.annotations.SerializedName;

/**
 * Registered year and month of birth
 */
public class PurchaseBirthdate {

	@SerializedName("birth_year")
	private int birthYear;
	@SerializedName("birth_month")
	private int birthMonth;

	public int getBirthYear() {
		return birthYear;
	}

	public int getBirthMonth() {
		return birthMonth;
	}
}
