/*
 * Purchase-finished callback for the subscription buy path. On a successful billing result it
 * sends the purchase's original JSON to the API's buySubscription task; on failure it only logs
 * the result.
 */
package com.obrovia.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.obrovia.api.Subscription;
import com.obrovia.api.Variables;
import com.obrovia.billing.IabHelper;
import com.presspadapp.mobileacademyforteachers.R;

public class OnClickListeners$BuyOnClickListener implements View.OnClickListener {
    private final Activity act;

    /**
     * Set only when storeType is google_play; it stays null for other store types, whose click
     * path does not use it.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

    private final Subscription sub;
    private final HolderCoverView holder;

    public OnClickListeners$BuyOnClickListener(Activity context, Subscription sub) {
        act = context;
        this.sub = sub;
        holder = null;


        if (Variables.storeType.equals("google_play")) {
            // Callback for when a purchase is finished
            // When buying a purchase is finished we send the purchase json to the server.
            mPurchaseFinishedListener = new OnClickListeners$BuyOnClickListener$1(this);
        }

        if (Variables.storeType.equals("amazon_appstore")) {
        }
    }

    public OnClickListeners$BuyOnClickListener(Activity context, HolderCoverView holder) {
        act = context;
        this.holder = holder;
        sub = null;

        if (Variables.storeType.equals("google_play")) {
            // Callback for when a purchase is finished
            // When buying a purchase is finished we send the purchase json to the server.
            mPurchaseFinishedListener = new OnClickListeners$BuyOnClickListener$2(this);
        }
        if (Variables.storeType.equals("amazon_appstore")) {
        }
    }

    @Override
    public void onClick(View v) {
        if (Variables.ONLINE) {
            if (Variables.storeType.equals("google_play")) {
                if (Variables.IN_APP_BILLING) {
                    // An IllegalStateException from launchPurchaseFlow becomes a retry toast
                    // instead of ending the click with a crash.
                    try {
                        // Only one of these two checks can pass, because each constructor nulls
                        // the field it was not given.
                        if (holder != null)
                            Variables.mHelper.launchPurchaseFlow(act, holder.issue.product_id, 10001, mPurchaseFinishedListener);
                        if (sub != null)
                            Variables.mHelper.launchPurchaseFlow(act, sub.product_id, 10001, mPurchaseFinishedListener);
                    } catch (IllegalStateException ex) {
                        CustomToast.makeText(act.getApplicationContext(), "Error while purchasing.\nPlease try again in a moment.", Toast.LENGTH_LONG).show();
                    }
                } else
                    CustomToast.makeText(act.getApplicationContext(), "In-App billing not initialized.\nPlease try again in a moment.", Toast.LENGTH_LONG).show();
            }
            // This is a separate check rather than an else, so a store type matching neither
            // string makes the click do nothing while online.
            if (Variables.storeType.equals("amazon_appstore")) {
                if (holder != null)
                    PurchasingService.purchase(holder.issue.product_id);
                if (sub != null)
                    PurchasingService.purchase(sub.product_id);
            }

        } else
            CustomToast.makeText(act.getApplicationContext(), act.getString(R.string.enable_internet), Toast.LENGTH_LONG).show();
    }
}
