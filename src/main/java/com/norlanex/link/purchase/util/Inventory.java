/*
 * Collects purchases in the order IabHelper adds them. getAllPurchases returns a fresh copy, so
 * changing the returned list leaves the inventory as it was.
 */
package com.norlanex.link.purchase.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The verified purchases that the user owns.
 */
public class Inventory {
	private final List<Purchase> mPurchases = new ArrayList<>();

	public List<Purchase> getAllPurchases() {
		return new ArrayList<>(mPurchases);
	}

	public void addPurchase(Purchase purchase) {
		mPurchases.add(purchase);
	}
}
