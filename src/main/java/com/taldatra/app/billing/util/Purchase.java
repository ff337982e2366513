package com.taldatra.app.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item the buyer owns, as the billing service describes it (its purchase data, JSON) with the
 * service's signature of that data.
 */
public final class Purchase {
	final String mOriginalJson;
	final String mSignature;
	final String mSku;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
	}

	public final String getSku() {
		return mSku;
	}
}
