/*
 * Runnable posted to the UI thread once the beacon is matched. It starts the RedeemPromocode task
 * with a fixed code for the reading zone.
 */
package com.obrovia.ui;

import com.obrovia.api.ObroViaApi;

class OnClickListeners$ReadingZoneOnClickListener$4$1$2 implements Runnable {
    final OnClickListeners$ReadingZoneOnClickListener$4$1 scanCallback;

    OnClickListeners$ReadingZoneOnClickListener$4$1$2(OnClickListeners$ReadingZoneOnClickListener$4$1 callback) {
        scanCallback = callback;
    }

    @Override
    public void run() {
        ObroViaApi.RedeemPromocode rp = new ObroViaApi.RedeemPromocode(scanCallback.clickListener.listener.context);
        rp.execute("<PROMO_CODE>");
    }
}
