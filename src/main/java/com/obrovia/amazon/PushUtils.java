/*
 * Keeps the push registration id in the private preferences file "push", opened by name on each
 * call. storeRegistrationId commits synchronously, so a later getRegistrationId sees the new id.
 */
package com.obrovia.amazon;

import android.content.Context;
import android.content.SharedPreferences;

public class PushUtils {

    private static final String PREFS = "push";
    private static final String PROPERTY_REG_ID = "registration_id";

    // the stored push registration id, "" when there is none
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }

    public static void storeRegistrationId(Context context, String regId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.commit();
    }
}
