/*
 * CrashlyticsController calls this during runInitialization when the marker check finds an
 * unfinished earlier start.
 */
package com.crashlytics.core;

public interface ReportListener {

    void previousStartDidNotFinish();
}
