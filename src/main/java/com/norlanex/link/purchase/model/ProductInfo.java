/*
 * Copies the fields a game shows from each Billing Library SkuDetails into an immutable value, so
 * callers hold no SkuDetails. fromSkuDetails maps a list in its order, one ProductInfo per entry.
 */
package com.norlanex.link.purchase.model;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * A store product as the game shows it
 */
public class ProductInfo {
	private final String productId;
	private final String title;
	private final String description;
	private final String price;
	/**
	 * Price in micro-units of priceCurrencyCode: 990000 means 0.99.
	 */
	private final long priceAmountMicros;
	private final String priceCurrencyCode;

	public ProductInfo(SkuDetails skuDetails) {
		this.productId = skuDetails.getSku();
		this.title = skuDetails.getTitle();
		this.description = skuDetails.getDescription();
		this.price = skuDetails.getPrice();
		this.priceAmountMicros = skuDetails.getPriceAmountMicros();
		this.priceCurrencyCode = skuDetails.getPriceCurrencyCode();
	}

	public static List<ProductInfo> fromSkuDetails(List<SkuDetails> skuDetailsList) {
		List<ProductInfo> products = new ArrayList<>();
		// An empty list gives an empty list, and a null list throws NullPointerException here.
		for (SkuDetails skuDetails : skuDetailsList) {
			products.add(new ProductInfo(skuDetails));
		}
		return products;
	}

	public String getProductId() {
		return productId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}
}
