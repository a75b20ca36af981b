/*
 * Parses one purchase JSON string into fields when constructed and exposes them through getters;
 * the raw string is kept only for toString.
 */
package com.talmezo.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/** An in-app purchase, read from the purchase data JSON of the billing service. */
public class Purchase {
    String mOrderId;
    String mSku;
    long mPurchaseTime;
    int mPurchaseState;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;

    Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        // A string that is not a JSON object throws JSONException out of the constructor, so no
        // Purchase is made.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // The opt readers don't throw on a missing key: absent strings become "" and the time and
        // state 0.
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getOrderId() { return mOrderId; }
    public String getSku() { return mSku; }
    public long getPurchaseTime() { return mPurchaseTime; }
    public int getPurchaseState() { return mPurchaseState; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }

    public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
