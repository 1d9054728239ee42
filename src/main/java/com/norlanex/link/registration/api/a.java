package com.norlanex.link.registration.api;

public class a {

	public static RegistrationAPI a() {
		return com.norlanex.link.common.a.a.a().create(RegistrationAPI.class);
	}
}
