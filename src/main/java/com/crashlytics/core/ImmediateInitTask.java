/*
 * Wraps CrashlyticsController.runInitialization as a task: call() runs the initialization and b()
 * reports IMMEDIATE.
 */
package com.crashlytics.core;

class ImmediateInitTask
extends a.a.a.a.a.c.t {

    final CrashlyticsController controller;

    ImmediateInitTask(final CrashlyticsController controller) {
        this.controller = controller;
    }

    public Void executeInit() {
        return this.controller.runInitialization();
    }

    @Override
    public a.a.a.a.a.c.p b() {
        return a.a.a.a.a.c.p.IMMEDIATE;
    }

    @Override
    public Object call() {
        return executeInit();
    }
}
