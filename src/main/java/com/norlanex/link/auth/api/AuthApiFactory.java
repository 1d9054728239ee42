package com.norlanex.link.auth.api;

public class AuthApiFactory {

	public static AuthAPI a() {
		return com.norlanex.link.common.a.a.a().create(AuthAPI.class);
	}
}
