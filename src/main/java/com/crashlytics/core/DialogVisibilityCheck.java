/*
 * Settings check that decides, from the current activity, whether the prompt dialog logic runs.
 */
package com.crashlytics.core;

import android.app.Activity;

class DialogVisibilityCheck
implements a.a.a.a.a.g.u {

    final CrashlyticsController controller;

    DialogVisibilityCheck(final CrashlyticsController controller) { this.controller = controller; }

    public Boolean canShowDialog(a.a.a.a.a.g.x settingsData) {
		Activity activity = this.controller.getActivityTracker().getCurrentActivity();
		// With no current activity, a finishing activity, or dialogs disallowed, this returns true
		// without calling shouldShowDialog; otherwise shouldShowDialog decides using
		// settingsData.c.
		return activity != null && !activity.isFinishing() && this.controller.isDialogAllowed() ?
               CrashlyticsController.shouldShowDialog(this.controller, activity, settingsData.c) : true;
	}

    @Override
    public Object b(a.a.a.a.a.g.x settingsData) {
        return canShowDialog(settingsData);
    }
}
