/*
 * Robolectric tests for crash reporting: a release start through SplashScreen, the handling of a
 * leftover marker file, the three buttons of the send prompt, and ControllerBuilder's rules. The
 * tests share the app's crash_reports directory and the init thread. promptFor starts that thread
 * and click joins it, so promptFor must run before click. prompting sets a flag reached through
 * a.a.a.a.a.g.q to true, and promptOff sets it back to false after every test.
 */
package com.crashlytics.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.provider.Settings;

import com.b.a.b_2;
import com.obrovia.ui.SplashScreen;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashReportingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File reports = new File(app.getFilesDir(), "crash_reports");
    private Thread init;

    @After
    public void promptOff() {
        // Sets back the flag that prompting sets to true, so the next test starts with it false.
        a.a.a.a.a.g.q.a().b().d.a = false;
    }

    @Test
    public void releaseStartInitializesAndRecordsCaughtExceptions() throws Exception {
        // Clearing the debuggable flag makes the application look like a release build to the code
        // under test.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "crash-release");
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Initialization runs in the background, so the test polls for the removal log line for up
        // to about five seconds, then checks the creation line appeared exactly once.
        waitFor(() -> logged("CrashlyticsCore", "Initialization marker file removed: true") == 1);
        assertEquals(1, logged("CrashlyticsCore", "Initialization marker file created."));
        b_2.a(new IllegalStateException("caught"));
        // After the one caught exception, exactly one report file is expected in crash_reports.
        assertEquals(1, reports.list().length);
    }

    @Test
    public void markerLeftOverIsReportedToListener() throws Exception {
        int[] heard = {0};
        CrashlyticsController controller = new ControllerBuilder().setListener(() -> heard[0]++).setEnabled(true).build();
        controller.start(app);
        // Creates a marker by hand, as if an earlier initialization never finished.
        assertTrue(controller.markerFile.createNewFile());
        controller.runInitialization();
        // The first run reports the leftover marker once and deletes it; the second run finds no
        // marker, so the count stays at 1.
        assertEquals(1, heard[0]);
        assertFalse(controller.markerFile.exists());
        controller.runInitialization();
        assertEquals(1, heard[0]);
    }

    @Test
    public void sendButtonSendsReport() throws Exception {
        CrashlyticsController controller = prompting();
        // The neutral button is expected to send: one "sent" log, no report left on disk, and no
        // switch to sending without a prompt.
        click(promptFor(controller), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1, logged("Fabric", " sent ("));
        assertEquals(0, reports.list().length);
        assertFalse(controller.shouldSendWithoutPrompt());
    }

    @Test
    public void dontSendButtonDropsReport() throws Exception {
        // The negative button is expected to drop the report: nothing sent and nothing left on
        // disk.
        click(promptFor(prompting()), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, logged("Fabric", " sent ("));
        assertEquals(0, reports.list().length);
    }

    @Test
    public void alwaysSendButtonIsRemembered() throws Exception {
        CrashlyticsController controller = prompting();
        AlertDialog dialog = promptFor(controller);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // After "always send", a second exception and initialization should send without a new
        // dialog. The latest dialog is still the first one, and two sends are logged in total.
        controller.logException(new RuntimeException("again"));
        init = new Thread(controller::runInitialization);
        init.start();
        // The bounded join followed by an isAlive check makes a stuck initialization fail the test
        // instead of hanging it.
        init.join(5000);
        assertFalse(init.isAlive());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, logged("Fabric", " sent ("));
    }

    @Test
    public void builderRules() {
        ControllerBuilder builder = new ControllerBuilder().setDelay(2f).setListener(() -> { });
        // A delay must be positive, and a listener must be non-null. Setting the same value twice
        // on one builder throws IllegalStateException.
        assertThrows(IllegalArgumentException.class, () -> new ControllerBuilder().setDelay(0f));
        assertThrows(IllegalStateException.class, () -> builder.setDelay(3f));
        assertThrows(IllegalArgumentException.class, () -> new ControllerBuilder().setListener(null));
        assertThrows(IllegalStateException.class, () -> builder.setListener(() -> { }));
    }

    private CrashlyticsController prompting() {
        a.a.a.a.a.g.q.a().b().d.a = true;
        CrashlyticsController controller = new ControllerBuilder().setDelay(0.001f).setEnabled(true).build();
        controller.start(app);
        // A started activity exists before any prompt is requested.
        Robolectric.buildActivity(Activity.class).setup();
        return controller;
    }

    // a caught exception is pending; the next initialization, in the background, asks the user
    private AlertDialog promptFor(CrashlyticsController controller) throws Exception {
        controller.logException(new RuntimeException("caught"));
        init = new Thread(controller::runInitialization);
        init.start();
        // Idling the main looper on each poll lets work posted by the init thread, such as showing
        // the dialog, run while that thread waits.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        init.join(5000);
        assertFalse(init.isAlive());
    }

    /**
     * Counts the log entries under the tag whose message contains the text, matched as a
     * substring.
     */
    private static long logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times, 10 ms apart (about 5 s), then asserts once more, so a timeout
        // fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
