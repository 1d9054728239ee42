/*
 * Maps each Activity to the IabHelper put for it, so later purchase calls from that Activity reuse
 * that one helper. Keys are matched by the Activity's equals, which for Activity is identity. get
 * throws when nothing was put, while remove returns the dropped helper, or null when none was
 * held.
 */
package com.norlanex.link.purchase.helper;

import android.app.Activity;

import com.norlanex.link.purchase.util.IabHelper;

import java.util.HashMap;

/**
 * The IabHelper of each Activity that PurchaseCore initialized.
 */
public class PurchaseHelper {
	private final HashMap<Activity, IabHelper> helpers = new HashMap<>();

	public void put(Activity activity, IabHelper helper) {
		helpers.put(activity, helper);
	}

	/**
	 * Throws IllegalStateException when initialize has not run for this Activity.
	 */
	public IabHelper get(Activity activity) {
		IabHelper helper = helpers.get(activity);
		if (helper == null) {
			throw new IllegalStateException("You must call AimingLinkPurchase.initialize() at first.");
		}
		return helper;
	}

	public IabHelper remove(Activity activity) {
		return helpers.remove(activity);
	}
}
