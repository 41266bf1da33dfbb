/*
 * Parses the store's purchase JSON once at construction, keeping the raw text plus its productId
 * and purchaseToken. A missing key or bad JSON throws JSONException, so no half-filled Purchase
 * exists.
 */
package org.cocos2dx.lua.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store describes it in INAPP_PURCHASE_DATA (JSON).
 */
public class Purchase {
	private final String mOriginalJson;
	private final String mSku;
	private final String mToken;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.getString("productId");
		mToken = o.getString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
