package com.taldatra.app.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the buyer owns, by SKU, as a query of the billing service found them.
 */
public final class Inventory {
	final Map<String, Purchase> mPurchaseMap = new HashMap<>();

	public final boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	final void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
