/*
 * Stand-in for com.amazon.device.messaging.ADM (Amazon Device Messaging, served by no registry here):
 * the device's ADM framework; it keeps the app's registration on the device (in the app's
 * preferences file "com.amazon.device.messaging"), each registration giving a new id.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {

    private static final String KEY = "registration_id";

    private final SharedPreferences registration;

    public ADM(Context context) {
        registration = context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
    }

    // the stand-in is the device's ADM framework
    public boolean isSupported() {
        return true;
    }

    // the id ADM holds for the app, null before a registration
    public String getRegistrationId() {
        return registration.getString(KEY, null);
    }

    public void startRegister() {
        registration.edit().putString(KEY, "amzn1.adm-registration.v3." + UUID.randomUUID().toString().replace("-", "")).commit();
    }
}
