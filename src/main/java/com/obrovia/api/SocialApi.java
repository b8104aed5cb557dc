/*
 * Builds ready-to-start Intents without launching any of them. Only the mail and share builders
 * use the Context, for the app name and package name.
 */
package com.obrovia.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.presspadapp.mobileacademyforteachers.R;

/**
 * Intents for the store's social pages, support mail, ObroVia's site and sharing an issue.
 */
public class SocialApi {

    // maker and model of the device, e.g. "Amazon KFTT"
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static Intent getFacebookIntent(Context context) {
        // Appends the store's Facebook id to the profile URL, and that id is "0" until store data
        // replaces the default Store.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + Variables.store.facebook_id));
    }

    public static Intent getTwitterIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + Variables.store.twitter_id));
    }

    public static Intent getMailIntent(Context context) {
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@vendor.example"));
        // The subject carries the app name, the device's maker and model, and the Android release,
        // so support mail identifies the device it came from.
        i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " (" + getDeviceName() + ", Android " + Build.VERSION.RELEASE + ")");
        return i;
    }

    public static Intent getObroViaIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/"));
    }

    public static Intent getShareIntent(Context context, Issue issue) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, issue.title);
        // The shared text ends with a Play Store details link built from this app's own package
        // name.
        i.putExtra(Intent.EXTRA_TEXT, issue.title + " - " + context.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
        return i;
    }
}
