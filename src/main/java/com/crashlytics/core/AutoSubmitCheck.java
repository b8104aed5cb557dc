/*
 * Decides from settings data whether the user must be prompted before a report is sent.
 */
package com.crashlytics.core;

class AutoSubmitCheck
implements a.a.a.a.a.g.u {

    final CrashlyticsController controller;

    AutoSubmitCheck(final CrashlyticsController controller) {
        this.controller = controller;
    }

    public Boolean shouldPromptForReport(a.a.a.a.a.g.x settingsData) {
        // Prompts only when settingsData.d.a is true and send-without-prompt is not already on;
        // otherwise returns false.
        return settingsData.d.a ? !this.controller.shouldSendWithoutPrompt() : false;
    }

    @Override
    public Object b(a.a.a.a.a.g.x settingsData) {
        return shouldPromptForReport(settingsData);
    }
}
