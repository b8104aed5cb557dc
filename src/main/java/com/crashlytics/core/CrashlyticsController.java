/*
 * Keeps crash reports as text files in the app's crash_reports folder, and on initialization
 * uploads or discards the ones left from earlier runs. start must run first. It sets preferences,
 * markerFile and reportsDir from the application context, registers the activity tracker, and
 * returns a task built on this controller. runInitialization wraps the pending-report pass between
 * creating and deleting initialization_marker. When the marker check is true at the next start,
 * the listener gets previousStartDidNotFinish. logException writes stack traces into the same
 * folder that sendPendingReports reads, and package-private accessors share the always-send
 * preference and the tracked activity with the prompt code.
 */
package com.crashlytics.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;

public class CrashlyticsController {

    private static final String TAG = "CrashlyticsCore";
    private static final String PREFERENCES = "com.crashlytics.prefs";
    private static final String ALWAYS_SEND = "always_send_reports_opt_in";

    /**
     * Seconds to wait before sending pending reports, so a delay of 1.5 becomes a 1500 ms sleep in
     * sendPendingReports.
     */
    private final float delay;
    private final ReportListener listener;
    private final PinningInfoProvider pinningInfoProvider;
    private final boolean enabled;
    private final ActivityTracker activityTracker = new ActivityTracker();

    private SharedPreferences preferences;
    private File reportsDir;
    /**
     * Set only by start and null until then.
     */
    File markerFile;

    CrashlyticsController(float delay, ReportListener listener, PinningInfoProvider pinningInfoProvider, boolean enabled) {
        this.delay = delay;
        this.listener = listener;
        this.pinningInfoProvider = pinningInfoProvider;
        this.enabled = enabled;
    }

    /**
     * Must run before runInitialization or logException, which read reportsDir and fail while it
     * is still null.
     */
    public a.a.a.a.a.c.t start(Context context) {
        Context app = context.getApplicationContext();
        this.preferences = app.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        this.markerFile = new File(app.getFilesDir(), "initialization_marker");
        this.reportsDir = new File(app.getFilesDir(), "crash_reports");
        ((Application) app).registerActivityLifecycleCallbacks(this.activityTracker);
        return new ImmediateInitTask(this);
    }

    public Void runInitialization() {
        // With reporting off, no marker is made and pending reports stay on disk untouched.
        if (!this.enabled) {
            a.a.a.a.g.i().a(TAG, "Crashlytics is disabled.");
            return null;
        }
        if (new MarkerExistsTask(this).call()) {
            a.a.a.a.g.i().a(TAG, "Found the initialization marker of a start that did not finish.");
            if (this.listener != null) {
                this.listener.previousStartDidNotFinish();
            }
        }
        try {
            // A failed marker write is only logged, and initialization still goes on to send
            // reports.
            new CreateMarkerTask(this).call();
        }
        catch (IOException e) {
            a.a.a.a.g.i().e(TAG, "Problem encountered creating Crashlytics initialization marker.", e);
        }
        // The marker is deleted only after the report pass returns, so a crash during sending
        // leaves it for the next start to find.
        sendPendingReports();
        new DeleteMarkerTask(this).call();
        return null;
    }

    private void sendPendingReports() {
        File[] reports = this.reportsDir.listFiles();
        // listFiles gives null when the folder does not exist yet, as before the first
        // logException.
        if (reports == null || reports.length == 0) {
            return;
        }
        try {
            Thread.sleep((long) (this.delay * 1000));
        }
        catch (InterruptedException e) {
            // Restores the interrupt flag for the caller to see, and sending goes on without the
            // full delay.
            Thread.currentThread().interrupt();
        }
        // When the check answers true, each report is uploaded; otherwise all of them are deleted
        // unsent.
        if ((Boolean) a.a.a.a.a.g.q.a().a(new DialogVisibilityCheck(this))) {
            a.a.a.a.a.e.d server = new a.a.a.a.a.e.d();
            for (File report : reports) {
                // Only reports the upload call accepts are deleted, and the rest stay for the next
                // start.
                if (server.a(report)) {
                    report.delete();
                }
            }
        }
        else {
            a.a.a.a.g.i().a(TAG, "User declined to send. Removing " + reports.length + " report(s).");
            for (File report : reports) {
                report.delete();
            }
        }
    }

    public void logException(Throwable throwable) {
        if (!this.enabled) {
            return;
        }
        try {
            // Creates the folder on first use and does nothing when it already exists.
            this.reportsDir.mkdirs();
            // createTempFile picks a unique name such as report123.txt, so repeated calls never
            // overwrite one another's reports.
            File report = File.createTempFile("report", ".txt", this.reportsDir);
            PrintWriter writer = new PrintWriter(new FileWriter(report));
            throwable.printStackTrace(writer);
            writer.close();
        }
        catch (IOException e) {
            a.a.a.a.g.i().e(TAG, "Could not record the exception.", e);
        }
    }

    boolean shouldSendWithoutPrompt() {
        return this.preferences.getBoolean(ALWAYS_SEND, false);
    }

    void setSendWithoutPrompt(boolean send) {
        // commit writes synchronously, so the choice is on disk before this returns.
        this.preferences.edit().putBoolean(ALWAYS_SEND, send).commit();
    }

    ActivityTracker getActivityTracker() {
        return this.activityTracker;
    }

    boolean isDialogAllowed() {
        return (Boolean) a.a.a.a.a.g.q.a().a(new AutoSubmitCheck(this));
    }

    /**
     * Posts the prompt to the activity's UI thread, blocks the calling thread in awaitDecision,
     * and returns whatever the latch holds afterwards.
     */
    static boolean shouldShowDialog(CrashlyticsController controller, Activity activity, a.a.a.a.a.g.p promptSettings) {
        DecisionLatch decision = new DecisionLatch(controller);
        activity.runOnUiThread(new PromptDialogRunnable(controller, activity, decision, new DialogContent(promptSettings), promptSettings));
        a.a.a.a.g.i().a(TAG, "Waiting for user opt-in.");
        decision.awaitDecision();
        return decision.getDecision();
    }

    static int dipToPixels(CrashlyticsController controller, float scale, int dips) {
        // Truncates toward zero, so a scale of 1.5 and 5 dips give 7.5 and then 7 pixels.
        return (int) (scale * dips);
    }

    static class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        /**
         * Volatile so a read on another thread sees the latest lifecycle write, and the weak
         * reference lets a finished activity be garbage collected.
         */
        private volatile WeakReference<Activity> current = new WeakReference<Activity>(null);

        Activity getCurrentActivity() {
            return this.current.get();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            this.current = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            this.current = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            this.current = new WeakReference<Activity>(activity);
        }

        /**
         * Pausing, stopping or destroying leaves the reference as it is, so getCurrentActivity can
         * return a stopped activity until it is collected.
         */
        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
