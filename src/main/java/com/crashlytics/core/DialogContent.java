/*
 * Reads the prompt dialog's title, message and three button labels from the settings fields a, b,
 * c, e and g, passing them through unchanged.
 */
package com.crashlytics.core;

class DialogContent {

    private final a.a.a.a.a.g.p settings;

    DialogContent(a.a.a.a.a.g.p settings) {
        this.settings = settings;
    }

    String getTitle() {
        return this.settings.a;
    }

    String getMessage() {
        return this.settings.b;
    }

    String getSendButtonTitle() {
        return this.settings.c;
    }

    String getCancelButtonTitle() {
        return this.settings.e;
    }

    String getAlwaysSendButtonTitle() {
        return this.settings.g;
    }
}
