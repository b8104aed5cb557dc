/*
 * Stand-in for com.google.android.gms.internal.da (the ad SDK's internal logger, served under no
 * name by play-services-ads): the ad adapters' log lines go to the device log under the tag "Ads".
 */
package com.google.android.gms.internal;

import android.util.Log;

public final class da {

    private static final String TAG = "Ads";

    // a line about the normal course of an ad request
    public static void s(String message) {
        Log.d(TAG, message);
    }

    // a line about something that went wrong
    public static void w(String message) {
        Log.w(TAG, message);
    }
}
