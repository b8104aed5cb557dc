/*
 * Saves the application context in a static field from onCreate, so code without a Context can
 * fetch it; it is null before then.
 */
package com.presspadapp;

import android.app.Application;
import android.content.Context;

public class ObroViaApp extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    // the application context
    public static Context getContext() {
        return context;
    }
}
