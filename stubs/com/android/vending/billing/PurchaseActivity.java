/*
 * Stand-in for Google Play's purchase screen, which the billing service stand-in (BillingService)
 * hands out as the buy intent. It ends at once: paid when a test approved the purchase, otherwise
 * cancelled by the user, with the result keys of the billing API v3.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        JSONObject purchase = null;
        try {
            purchase = BillingService.current.answer(request.getStringExtra("packageName"), request.getStringExtra("productId"), request.getStringExtra("developerPayload"));
        } catch (JSONException e) {
            purchase = null;
        }
        Intent result = new Intent();
        if (purchase != null) {
            result.putExtra("RESPONSE_CODE", BillingService.OK);
            result.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
            result.putExtra("INAPP_DATA_SIGNATURE", "");
            setResult(RESULT_OK, result);
        } else {
            result.putExtra("RESPONSE_CODE", BillingService.USER_CANCELED);
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }
}
