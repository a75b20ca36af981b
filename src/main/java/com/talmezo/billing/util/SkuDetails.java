package com.talmezo.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/** The details of an in-app item, read from the sku details JSON of the billing service. */
public class SkuDetails {
    String mSku;
    String mPrice;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    public String getSku() { return mSku; }
    public String getPrice() { return mPrice; }
}
