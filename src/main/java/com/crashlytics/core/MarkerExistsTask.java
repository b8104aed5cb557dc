/*
 * Callable that reports whether the controller's marker file exists.
 */
package com.crashlytics.core;

import java.util.concurrent.Callable;

class MarkerExistsTask
implements Callable<Boolean> {

    final CrashlyticsController controller;

    MarkerExistsTask(final CrashlyticsController controller) {
        this.controller = controller;
    }

    public Boolean markerFileExists() {
        // Nothing is cached: each call checks the file system again.
        return this.controller.markerFile.exists();
    }

    @Override
    public Boolean call() {
        return markerFileExists();
    }
}
