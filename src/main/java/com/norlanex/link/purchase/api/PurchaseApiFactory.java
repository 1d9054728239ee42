package com.norlanex.link.purchase.api;

public class PurchaseApiFactory {

	public static PurchaseAPI a() {
		return com.norlanex.link.common.a.a.a().create(PurchaseAPI.class);
	}
}
