package com.obrovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.obrovia.api.IssueDownload;
import com.obrovia.api.ObroViaApi;
import com.obrovia.api.Store;
import com.obrovia.api.Variables;
import com.obrovia.data.Crypto;
import com.obrovia.server.ObroViaServer;
import com.obrovia.ui.ActivityMain;
import com.obrovia.ui.SplashScreen;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part in tests and in the start command: the API server stand-in, a fresh install,
 * and the app started as Android's launcher starts it.
 */
public final class AppTestSupport {
    /**
     * Started once per JVM and kept across restarts and fresh installs.
     */
    private static ObroViaServer server;
    /**
     * A single thread keeps AsyncTasks serial.
     */
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();
    /**
     * Tasks submitted but not yet finished; settle() waits for this to reach zero.
     */
    private static final AtomicInteger running = new AtomicInteger();

    static {
        // the app's Picasso loads its pictures on threads counted as the AsyncTasks are
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
                .executor(new ThreadPoolExecutor(3, 3, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>()) {
                    @Override
                    public void execute(Runnable task) {
                        // Counted when handed to the pool, so a queued picture load already
                        // counts.
                        super.execute(counted(task));
                    }
                }).build());
    }

    public static ObroViaServer server() {
        if (server == null) {
            // Port 0 lets the system pick a free port. The resulting URL is published in
            // obrovia.api.url before any app code runs.
            server = ObroViaServer.start(0);
            System.setProperty("obrovia.api.url", server.url());
        }
        return server;
    }

    private static Runnable counted(Runnable task) {
        // Incremented at submission rather than at start, so settle() never sees zero between the
        // two.
        running.incrementAndGet();
        return () -> {
            try {
                task.run();
            } finally {
                running.decrementAndGet();
            }
        };
    }

    // app state as on a newly installed device with the given ANDROID_ID
    public static void freshInstall(String androidId) {
        Application app = RuntimeEnvironment.getApplication();
        // Set before restart(), which hashes it into DEVICE_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        String[] prefs = new File(app.getDataDir(), "shared_prefs").list();
        // list() returns null when the directory does not exist yet. deleteSharedPreferences takes
        // the name without ".xml".
        for (String name : prefs == null ? new String[0] : prefs) {
            app.deleteSharedPreferences(name.replaceAll("\\.xml$", ""));
        }
        for (String name : app.databaseList()) {
            app.deleteDatabase(name);
        }
        restart();
    }

    // the app's process starts anew: its statics are gone, its files and preferences stay
    public static void restart() {
        // The server comes first, so its URL property is set before the app starts.
        server();
        Application app = RuntimeEnvironment.getApplication();
        // AsyncTasks stay serial and on a background thread, counted so that settle() can wait for them
        ShadowPausedAsyncTask.overrideExecutor(task -> BACKGROUND.execute(counted(task)));
        ObroViaApi.callback = null;
        Variables.ONLINE = true;
        Variables.IS_TABLET = false;
        Variables.IS_LANDSCAPE = false;
        Variables.OBROVIA_LOUNGE = false;
        Variables.HAS_BLE = false;
        Variables.IN_APP_BILLING = false;
        // Follows the ANDROID_ID last set by freshInstall.
        Variables.DEVICE_ID = Crypto.SHA1(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        Variables.intentUri = null;
        Variables.userName = "";
        Variables.storeType = "google_play";
        Variables.preferences = null;
        Variables.timeDiff = 0;
        Variables.hasSubscription = false;
        Variables.sub_available = false;
        Variables.subscriptions = null;
        Variables.store = new Store();
        Variables.showMode = 0;
        Variables.db = null;
        Variables.dbIssues = null;
        Variables.issueDownload = new IssueDownload[0];
        Variables.mHelper = null;
        Variables.inventory = null;
        Variables.purchases = null;
        Variables.setIssues(new com.obrovia.api.Issue[0]);
        Variables.setNews(new com.obrovia.api.News[0]);
    }

    // runs the main looper until no AsyncTask or picture load is left running, letting the device's time pass,
    // 300 ms more when all is quiet: Picasso hands its pictures to the main thread 200 ms after loading them
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A hard limit of 30 s of wall time, so a task that never ends cannot hang the run.
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        do {
            looper.idleFor(Duration.ofMillis(25));
            try {
                // Gives the background threads real time to run between looper steps.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Counts consecutive quiet rounds, and any work resets the count. Example: 12 rounds ×
            // 25 ms = 300 ms of device time.
            quiet = running.get() > 0 || !looper.isIdle() ? 0 : quiet + 1;
        } while (quiet < 12 && System.currentTimeMillis() < end);
        // Runs whatever is due now without moving the clock further.
        looper.idle();
    }

    public static ActivityMain startApp() {
        return startApp(null);
    }

    // launches SplashScreen (with a link, when given), follows it to ActivityMain and waits for its start-up
    public static ActivityMain startApp(Uri link) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = link == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, link);
        launch.setClassName(app, SplashScreen.class.getName());
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        // Two seconds of device time, so SplashScreen has started the next activity before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(app).getNextStartedActivity();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        settle();
        return main;
    }
}
