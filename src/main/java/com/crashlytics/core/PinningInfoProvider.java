/*
 * Declares no methods, and CrashlyticsController only stores a given instance.
 */
package com.crashlytics.core;

public interface PinningInfoProvider {
}
