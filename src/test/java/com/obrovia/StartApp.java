/*
 * Runs the app as an interactive session inside one Robolectric test. run() prepares a fresh
 * device, starts the app through AppTestSupport and then reads commands from standard input, one
 * per line. Each command goes to act(), which resolves views on whatever window is on top through
 * top(), find() and issue(). After each command, host() runs the services and activities the app
 * started, and show() prints new toasts and the visible view tree through print() and label(). The
 * fields app, screen and toastsSeen carry state from one command to the next.
 */
package com.obrovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.PurchaseActivity;
import com.obrovia.api.DownloadService;
import com.obrovia.ui.ActivityMain;
import com.presspadapp.a.BuildConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command's host: a device in Robolectric with the ObroVia API server stand-in on 127.0.0.1.
 * It starts the app as Android's launcher does, prints the main screen, then takes a user's actions
 * from standard input, one a line (see README), and prints what the app shows after each.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private Application app;
    /**
     * The current main activity. The "restart" command replaces it, and host() hands it to the
     * purchase screen.
     */
    private Activity screen;
    /**
     * Number of toasts already printed. It persists across commands, so show() prints each toast
     * only once.
     */
    private int toastsSeen;

    /**
     * A single JUnit test, so the Robolectric runner builds the device and application. It ends
     * when input runs out or a trimmed line reads "quit".
     */
    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the device's screen: -Dqualifiers=sw600dp makes it a tablet
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", ""));
        // Without a "device" property each run takes a clock-based ANDROID_ID, so the server meets
        // a new device every time. freshInstall also clears preferences and databases and resets
        // the app's statics.
        AppTestSupport.freshInstall(System.getProperty("device", "device-" + System.currentTimeMillis()));
        // the device: Google Play services, Bluetooth LE switched on
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // This is done before startApp so that the app's start-up finds billing. BillingTest shows
        // that without BillingService.COMPONENT, Variables.IN_APP_BILLING stays false.
        BillingService.install(app);
        System.out.println("API server stand-in: " + AppTestSupport.server().url());
        screen = AppTestSupport.startApp();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The null check comes first, so end of input stops the loop without calling trim on null.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            System.out.println("> " + line);
            // A RuntimeException from a command is printed and the session goes on. An example is
            // find() matching nothing, or parseInt on a bad number. host() and show() still run,
            // so the state after a partial action is shown. Checked exceptions end the test.
            try {
                act(line.trim());
            } catch (RuntimeException e) {
                System.out.println("  ! " + e);
            }
            host();
            show();
        }
    }

    private void act(String line) throws Exception {
        // The limit of 2 keeps the rest of the line, spaces included, as one argument: "tap Buy
        // €2.99" gives "tap" and "Buy €2.99".
        String[] cmd = line.split(" ", 2);
        String arg = cmd.length > 1 ? cmd[1] : "";
        // If a dialog is showing, every command acts inside it rather than on the main screen.
        View root = top();
        switch (cmd[0]) {
            case "tap": {
                // "tap <text>" or "tap <issue title> / <button>"
                String[] parts = arg.split(" / ", 2);
                // With " / ", the search for the button is confined to that issue's row, so
                // identical buttons on other rows don't match. For example, "tap Mobile Academy -
                // May 2024 / Read" finds the row, then "Read" inside it. Without the separator,
                // the last part is the whole argument.
                View scope = parts.length > 1 ? issue(root, parts[0]) : root;
                find(scope, parts[parts.length - 1]).performClick();
                break;
            }
            case "hold":
                issue(root, arg).findViewById(com.presspadapp.mobileacademyforteachers.R.id.grid_item_image).performLongClick();
                break;
            case "type":
                // Every visible EditText on the top window gets the same text.
                for (View v : views(root)) {
                    if (v instanceof EditText) {
                        ((EditText) v).setText(arg);
                    }
                }
                break;
            case "news": {
                AdapterView<?> list = ((ActivityMain) screen).newsListView;
                // getChildAt counts laid-out rows, so "news 2" clicks the third row on screen.
                // That is the adapter's position 2 only while the list shows its first row. The
                // same number is passed as position and id.
                int pos = Integer.parseInt(arg);
                list.performItemClick(list.getChildAt(pos), pos, pos);
                break;
            }
            case "beacon":
                beacon();
                break;
            case "restart":
                // the app's process starts again; its files and preferences stay
                ShadowDialog.reset();
                if (arg.equals("offline")) {
                    // No active network from here on. Nothing in this loop sets it back, so later
                    // restarts stay offline too.
                    shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
                }
                AppTestSupport.restart();
                screen = AppTestSupport.startApp();
                break;
            default:
                // Unknown commands, an empty line included, only print this usage line.
                System.out.println("  commands: tap <text> | tap <issue title> / <button> | hold <issue title> | type <text> | news <n> | beacon | restart [offline] | quit");
        }
    }

    // a reading-zone beacon (the configured UUID and major) advertising near the device
    private void beacon() {
        String uuid = BuildConfig.BEACONS_UUID.replace("-", "");
        // Record layout: bytes 0 to 8 hold the fixed head, 9 to 24 the UUID, 25 to 26 the major
        // (high byte first), and 27 to 29 stay zero.
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        for (int i = 0; i < 16; i++) {
            // Each byte comes from two hex digits of the dash-free UUID, so the UUID must give 32
            // digits.
            record[9 + i] = (byte) Integer.parseInt(uuid.substring(2 * i, 2 * i + 2), 16);
        }
        // Big-endian split: a major of 258 (0x0102) writes 0x01 then 0x02.
        record[25] = (byte) (BuildConfig.BEACONS_MAJOR >> 8);
        record[26] = (byte) BuildConfig.BEACONS_MAJOR;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        android.bluetooth.BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Reading zone");
        // The callbacks are copied first, so a callback that stops or starts a scan while being
        // called does not change the list being iterated.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, record);
        }
    }

    // the host runs what the app started: its services, the viewer and other apps
    private void host() throws Exception {
        // At most 10 rounds, so activities that keep starting more cannot loop forever. Each round
        // settles first, so work queued by the previous step has run before intents are taken. A
        // round with nothing started ends early.
        for (int round = 0; round < 10; round++) {
            AppTestSupport.settle();
            // Each call removes the next pending intent. Each round handles at most one service
            // and one activity.
            Intent service = shadowOf(app).getNextStartedService();
            Intent activity = shadowOf(app).getNextStartedActivity();
            if (service == null && activity == null) {
                return;
            }
            if (service != null) {
                // Every started service intent is handed to a DownloadService. onHandleIntent is
                // protected in IntentService, so it is called through reflection on this thread,
                // and the work finishes before the next round.
                DownloadService s = Robolectric.buildService(DownloadService.class, service).create().get();
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(s, service);
            }
            // The Play purchase activity is recognised by its component and not built.
            // BillingService.runPurchaseScreen answers it against the current main screen.
            if (activity != null && activity.getComponent() != null && activity.getComponent().equals(new android.content.ComponentName("com.android.vending", PurchaseActivity.class.getName()))) {
                System.out.println("  Google Play's purchase screen");
                BillingService.runPurchaseScreen(activity, screen);
            } else if (activity != null && activity.getComponent() != null && activity.getComponent().getPackageName().equals(app.getPackageName())) {
                // The app's own activity is built from its class name and printed. It is not
                // stored in screen, so later commands still act on the main screen or a dialog.
                Activity started = Robolectric.buildActivity(Class.forName(activity.getComponent().getClassName()).asSubclass(Activity.class), activity).setup().get();
                System.out.println("  opened " + started.getClass().getSimpleName() + ":");
                print(started.getWindow().getDecorView(), "    ");
            } else if (activity != null) {
                System.out.println("  asks another app: " + activity.toUri(0));
            }
        }
    }

    private View top() {
        // Only a dialog that is still showing counts. A dismissed one falls back to the main
        // screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
    }

    private void show() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // The cast relies on every toast having a view with android.R.id.message, which
            // ShadowTextToast gives text toasts.
            System.out.println("  toast: " + ((TextView) toasts.get(toastsSeen).getView().findViewById(android.R.id.message)).getText());
        }
        View root = screen.getWindow().getDecorView();
        // a screen wide enough for every cover
        root.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 4000, 1400);
        // A finishing activity is noted, but its tree is still printed.
        System.out.println(screen.isFinishing() ? "  (the app has closed)" : "  main screen:");
        print(root, "    ");
        // top() returns this same decor view when no dialog shows, so a reference comparison is
        // enough.
        if (top() != root) {
            System.out.println("  dialog:");
            print(top(), "    ");
        }
    }

    // visible texts and buttons; a list's rows one a line
    private void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Lists, AdapterView or from the org.lucasr package, print one line per child row, joining
        // the row's labels. Rows without any label are left out.
        if (view instanceof AdapterView || view.getClass().getName().startsWith("org.lucasr")) {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                for (View v : views(list.getChildAt(i))) {
                    row.append(label(v));
                }
                if (row.length() > 0) {
                    System.out.println(indent + "-" + row);
                }
            }
        } else if (view instanceof ViewGroup) {
            // Other groups recurse with the same indent, so nesting does not show in the output.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (!label(view).isEmpty()) {
            System.out.println(indent + label(view).trim());
        }
    }

    /**
     * The order of checks matters. Button and EditText are TextViews, so they must be tested
     * before plain text. Each label starts with a space so a row's labels join: a title "May" and
     * a button "Buy €2.99" print as "- May [Buy €2.99]".
     */
    private String label(View v) {
        if (v.getId() == com.presspadapp.mobileacademyforteachers.R.id.grid_item_image) {
            Drawable d = ((ImageView) v).getDrawable();
            return d instanceof BitmapDrawable ? " (cover " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight() + ")" : " (no cover)";
        }
        if (v instanceof Button || v instanceof EditText) {
            return " [" + ((TextView) v).getText() + "]";
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            return " " + ((TextView) v).getText();
        }
        // The id check needs an assigned id, since getResourceEntryName is called on it.
        if (v instanceof ImageView && v.hasOnClickListeners() && v.getId() > 0) {
            // an image button's word, else its id's name
            return " (" + (v.getContentDescription() != null ? v.getContentDescription() : v.getResources().getResourceEntryName(v.getId())) + ")";
        }
        return "";
    }

    // the visible views of a tree, in order
    private List<View> views(View view) {
        // Pre-order: a parent comes before its children, and an invisible view prunes its subtree.
        // The root itself is included when visible.
        List<View> all = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            all.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    all.addAll(views(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return all;
    }

    // the visible view showing the text (a button's text may go on with a price), or with that word or id's name;
    // one that takes taps first
    private View find(View root, String text) {
        View found = null;
        for (View v : views(root)) {
            String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
            // && binds tighter than ||, so the TextView check guards only the prefix test.
            // String.valueOf turns a missing description into "null", which matches only that
            // word.
            if (id.equals(text) || text.equals(String.valueOf(v.getContentDescription())) || v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
                // The first clickable match in tree order wins. Otherwise the first match of any
                // kind is used, such as a title without a listener.
                if (v.hasOnClickListeners()) {
                    return v;
                }
                found = found == null ? v : found;
            }
        }
        if (found == null) {
            // IllegalArgumentException is a RuntimeException, so run() prints it and carries on.
            throw new IllegalArgumentException("nothing shows \"" + text + "\"");
        }
        return found;
    }

    // the cover row of the issue with that title
    private View issue(View root, String title) {
        View text = find(root, title);
        View row = text;
        // Climbs from the matched view until its parent is a list, giving the row. With no list
        // above, it climbs to the top view, whose parent is not a View.
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView) && !row.getParent().getClass().getName().startsWith("org.lucasr")) {
            row = (View) row.getParent();
        }
        return row;
    }
}
