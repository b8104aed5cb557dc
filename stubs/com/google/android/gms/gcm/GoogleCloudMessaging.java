/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm, served by no
 * registry here): the device's Google Cloud Messaging client; each registration gives a new id.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    // registers the app for messages from the given senders and answers a new registration id
    public String register(String... senderIds) throws IOException {
        // Never throws and ignores the senders, unlike the real client.
        return "APA91b" + UUID.randomUUID().toString().replace("-", "");
    }
}
