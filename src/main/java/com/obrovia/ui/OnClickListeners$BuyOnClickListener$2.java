/*
 * Purchase-finished callback for the single-issue buy path. On success it hands the purchase's
 * original JSON to the API's buyIssue task; on failure it logs the error and does nothing else.
 */
package com.obrovia.ui;

import android.util.Log;

import com.obrovia.api.ObroViaApi;
import com.obrovia.billing.IabHelper;
import com.obrovia.billing.IabResult;
import com.obrovia.billing.Purchase;

class OnClickListeners$BuyOnClickListener$2 implements IabHelper.OnIabPurchaseFinishedListener {
    final OnClickListeners$BuyOnClickListener listener;

    OnClickListeners$BuyOnClickListener$2(OnClickListeners$BuyOnClickListener buyOnClickListener) {
        listener = buyOnClickListener;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        Log.i("BUY", "Response: " + result.getResponse());
        Log.d("BUY", "Purchase finished: " + result + ", purchase: " + purchase);
        if (result.isFailure()) {
            Log.e("BUY", "Error purchasing: " + result);
        }else {
            Log.i("BUY", "Buy JSON: " + purchase.getOriginalJson());
            // This is the issue counterpart of the subscription callback, and the buy listener's
            // holder constructor installs it.
            ObroViaApi.buyIssue bi = new ObroViaApi.buyIssue();
            bi.execute(purchase.getOriginalJson());
        }
    }
}
