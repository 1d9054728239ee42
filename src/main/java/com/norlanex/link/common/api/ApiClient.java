/*
 * Shared Retrofit setup for the Link server. Gson converts bodies in both directions, and
 * parseError reads the JSON body of a failed reply so that callers can map its error_content to
 * their own codes.
 */
package com.norlanex.link.common.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.norlanex.link.common.AimingLinkConfig;
import com.norlanex.link.common.request.ErrorResponse;

import java.io.IOException;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit of the three API factories and reads the error replies of the Link server.
 */
public class ApiClient {

	/**
	 * Base URL from AimingLinkConfig; callbacks arrive on the main thread.
	 */
	public static Retrofit retrofit() {
		// A new Retrofit is built on every call, so the base URL is read from the config at that
		// moment. An API built earlier keeps the URL it was built with.
		return new Retrofit.Builder()
				.baseUrl(AimingLinkConfig.getInstance().getLinkBaseUrl())
				.addConverterFactory(GsonConverterFactory.create())
				.callbackExecutor(new Handler(Looper.getMainLooper())::post)
				.build();
	}

	/**
	 * Parses a non-2xx reply's {"error_content": "..."}. Throws when there is no body to parse.
	 */
	public static ErrorResponse parseError(Response<?> response) throws IOException {
		// OkHttp lets errorBody be read only once, so each reply is parsed once. Callers catch any
		// exception from here, including a missing error body or one that Gson cannot parse.
		return new Gson().fromJson(response.errorBody().string(), ErrorResponse.class);
	}
}
