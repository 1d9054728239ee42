/*
 * Builds the Retrofit implementation of AuthAPI on the shared client setup.
 */
package com.norlanex.link.auth.api;

import com.norlanex.link.common.api.ApiClient;

public class AuthApiFactory {

	public static AuthAPI create() {
		return ApiClient.retrofit().create(AuthAPI.class);
	}
}
