/*
 * Stand-in for the Play Store's purchase screen that the buy intent of StandInBillingService opens.
 * It answers at once, with the result StandInBillingService gives: cancelled by the user unless a
 * test has set it to paid.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;

public class StandInPurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent asked = getIntent();
        try {
            Intent answer = StandInBillingService.purchase(asked.getStringExtra("packageName"),
                    asked.getStringExtra("sku"), asked.getStringExtra("developerPayload"));
            setResult(answer.hasExtra("INAPP_PURCHASE_DATA") ? RESULT_OK : RESULT_CANCELED, answer);
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
