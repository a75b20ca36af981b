/*
 * Stand-in for the Play Store's in-app billing service (bound by the action
 * "com.android.vending.billing.InAppBillingService.BIND" in package "com.android.vending").
 * Billing is supported, every asked sku has details, nothing is owned, and a purchase
 * (StandInPurchaseActivity) comes back as cancelled by the user: it answers unpaid.
 * Only test code sets PAID, which makes purchases go through, owned until consumed.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInBillingService extends Service {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Set by test code only: purchases are paid. */
    public static boolean PAID = false;

    /** Owned purchases: token to purchase data. */
    static final Map<String, String> OWNED = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    /** The purchase screen's answer for sku: the purchase result data, owned from now on if paid. */
    static Intent purchase(String packageName, String sku, String developerPayload) throws JSONException {
        if (!PAID) return new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
        String token = UUID.randomUUID().toString();
        String data = new JSONObject().put("orderId", "order." + token).put("packageName", packageName)
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
        OWNED.put(token, data);
        return new Intent().putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return RESULT_OK;
            }

            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<String>();
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    try {
                        details.add(new JSONObject().put("productId", sku).put("type", type)
                                .put("price", "$0.99").put("title", sku).toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", RESULT_OK);
                answer.putStringArrayList("DETAILS_LIST", details);
                return answer;
            }

            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Intent screen = new Intent(StandInBillingService.this, StandInPurchaseActivity.class)
                        .putExtra("packageName", packageName).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", RESULT_OK);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(StandInBillingService.this, 0, screen,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                return answer;
            }

            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", RESULT_OK);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(OWNED.values()));
                return answer;
            }

            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return OWNED.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
            }
        };
    }
}
