/*
 * Callable that deletes the controller's marker file, logs the outcome, and returns whether the
 * file was removed.
 */
package com.crashlytics.core;

import java.util.concurrent.Callable;

class DeleteMarkerTask
implements Callable<Boolean> {

    final CrashlyticsController controller;
    DeleteMarkerTask(final CrashlyticsController controller) {
        this.controller = controller;
    }

    public Boolean deleteMarkerFile() {
        try {
            // delete returns false if the file was absent, and that false is logged and returned
            // as is.
            boolean deleted = this.controller.markerFile.delete();
            a.a.a.a.g.i().a("CrashlyticsCore", "Initialization marker file removed: " + deleted);
            return deleted;
        }
        catch (Exception e) {
            a.a.a.a.g.i().e("CrashlyticsCore", "Problem encountered deleting Crashlytics initialization marker.", e);
            return false;
        }
    }

    @Override
    public Boolean call() {
        return deleteMarkerFile();
    }
}
