/*
 * Checks for Google Play services and registers the device for push messages in the background.
 * The registration id GCM returns is sent to the server through ObroViaApi and stored through
 * PushUtils.
 */
package com.obrovia.gcm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obrovia.amazon.PushUtils;
import com.obrovia.api.ObroViaApi;

import java.io.IOException;

public class GCM {

    private static final String TAG = "GCM";

    // the app's GCM sender id (its Google project number)
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    // Google Play services is on the device
    public static boolean checkPlayServices(Context context) {
        // Only checks that the package is installed, not its version.
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // params: the GoogleCloudMessaging instance, the context
    public static class registerInBackground extends AsyncTask<Object, Void, String> {

        /**
         * Expects the GoogleCloudMessaging instance and a Context in params, in that order, and
         * casts them. An IOException is logged and the current regid returned; if register itself
         * failed, it is empty and nothing is sent or stored.
         */
        protected String doInBackground(Object... params) {
            GoogleCloudMessaging gcm = (GoogleCloudMessaging) params[0];
            Context context = (Context) params[1];
            String regid = "";
            try {
                regid = gcm.register(SENDER_ID);
                Log.i(TAG, "Registered: " + regid);
                ObroViaApi.registerPush(regid);
                PushUtils.storeRegistrationId(context, regid);
            } catch (IOException e) {
                Log.e(TAG, "Registration failed: " + e.getMessage());
            }
            return regid;
        }
    }
}
