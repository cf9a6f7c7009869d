/*
 * Parses purchase JSON into sku, payload and token, and keeps the raw text for logging.
 */
package com.dratavik.ma_explore.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** One in-app purchase, read from the purchase data that Google Play signs. */
public class Purchase {
	String mOriginalJson;
	String mSku;
	String mDeveloperPayload;
	String mToken;
	String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		// productId is required and throws JSONException when absent; the optional fields default
		// to empty strings.
		mSku = o.getString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		// Falls back to purchaseToken when there is no token key; with neither key the token is
		// empty.
		mToken = o.optString("token", o.optString("purchaseToken"));
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
