/*
 * Callable that creates the controller's marker file and logs that it did so.
 */
package com.crashlytics.core;

import java.io.IOException;
import java.util.concurrent.Callable;

class CreateMarkerTask
implements Callable<Void> {

    final CrashlyticsController controller;

    CreateMarkerTask(final CrashlyticsController controller) {
        this.controller = controller;
    }

    public Void createMarkerFile() throws IOException {
        // The boolean result is ignored, so an existing file is not an error; an IOException
        // propagates.
        this.controller.markerFile.createNewFile();
        a.a.a.a.g.i().a("CrashlyticsCore", "Initialization marker file created.");
        return null;
    }

    @Override
    public Void call() throws IOException {
        return createMarkerFile();
    }
}
