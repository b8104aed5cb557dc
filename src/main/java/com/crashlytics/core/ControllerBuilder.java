/*
 * Collects construction values for a CrashlyticsController, allows each non-boolean value to be
 * set at most once, and passes them all to the constructor in build.
 */
package com.crashlytics.core;

public class ControllerBuilder {

    /**
     * Starts at -1, which marks it as unset so build can apply the default.
     */
    private float delay;

    private ReportListener listener;

    private PinningInfoProvider pinningInfoProvider;

    private boolean enabled;

    public ControllerBuilder() {
        this.delay = -1.0F;
        this.enabled = false;
    }

    public CrashlyticsController build() {
        // An unset delay becomes 1.0: build() without setDelay constructs the controller with
        // delay 1.0.
        if (this.delay < 0.0F) {
            this.delay = 1.0F;
        }
        // listener and pinningInfoProvider stay null if never set, and enabled stays false.
        return new CrashlyticsController(this.delay, this.listener, this.pinningInfoProvider, this.enabled);
    }

    public ControllerBuilder setDelay(float delay) {
        if (delay <= 0.0F) {
            throw new IllegalArgumentException("delay must be greater than 0");
        }
        // A second call fails because the first left delay positive; the -1 starting value passes
        // this check.
        if (this.delay > 0.0F) {
            throw new IllegalStateException("delay already set.");
        }
        this.delay = delay;
        return this;
    }

    public ControllerBuilder setListener(ReportListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null.");
        }
        if (this.listener != null) {
            throw new IllegalStateException("listener already set.");
        }
        this.listener = listener;
        return this;
    }

    @Deprecated
    public ControllerBuilder setPinningInfoProvider(PinningInfoProvider pinningInfoProvider) {
        if (pinningInfoProvider == null) {
            throw new IllegalArgumentException("pinningInfoProvider must not be null.");
        }
        if (this.pinningInfoProvider != null) {
            throw new IllegalStateException("pinningInfoProvider already set.");
        }
        this.pinningInfoProvider = pinningInfoProvider;
        return this;
    }

    /**
     * Unlike the other setters, this can be called repeatedly, and the last value wins.
     */
    public ControllerBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
