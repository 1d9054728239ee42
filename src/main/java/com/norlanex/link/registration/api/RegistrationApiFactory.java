/*
 * Each call makes a new RegistrationAPI implementation through the Retrofit instance that
 * ApiClient.retrofit() returns.
 */
package com.norlanex.link.registration.api;

import com.norlanex.link.common.api.ApiClient;

public class RegistrationApiFactory {

	public static RegistrationAPI create() {
		return ApiClient.retrofit().create(RegistrationAPI.class);
	}
}
