/*
 * Drives the main screen end to end under Robolectric against the fake server from AppTestSupport:
 * the store listing and an offline restart from the databases, the empty-store dialog, the show
 * filters, downloading, reading and deleting issues and samples, promo codes, the menu links and
 * reading zones found over Bluetooth LE. start makes a fresh install and launches the app into
 * main. covers and cover read the HolderCoverView tags from the cover list after running pending
 * main-thread work. download runs the service intent the app queued, since Robolectric does not
 * run it by itself, and started and viewer read the activities the app launched.
 */
package com.obrovia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.obrovia.AppTestSupport;
import com.obrovia.api.DownloadService;
import com.obrovia.api.Issue;
import com.obrovia.api.Variables;
import com.obrovia.data.FileHandling;
import com.presspadapp.a.BuildConfig;
import com.presspadapp.mobileacademyforteachers.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by start or directly by tests that need a custom launch.
	 */
	private ActivityMain main;

	private void start(String androidId) {
		AppTestSupport.freshInstall(androidId);
		main = AppTestSupport.startApp();
	}

	private void offline() {
		// With no active network info the app sees itself offline on its next start.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	// the covers on screen
	private List<HolderCoverView> covers() {
		// Runs queued main-thread work so the list has laid out its latest children before they
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<HolderCoverView> covers = new ArrayList<HolderCoverView>();
		// Only the children currently laid out are seen, not every adapter item.
		for (int i = 0; i < main.hListView.getChildCount(); i++) {
			Object tag = main.hListView.getChildAt(i).getTag();
			// Children without a HolderCoverView tag are skipped.
			if (tag instanceof HolderCoverView) {
				covers.add((HolderCoverView) tag);
			}
		}
		return covers;
	}

	private HolderCoverView cover(String issueId) {
		for (HolderCoverView c : covers()) {
			if (c.issue.id.equals(issueId)) {
				return c;
			}
		}
		// Fails with the issue id rather than returning null, so a missing cover names itself.
		throw new AssertionError("no cover of issue " + issueId);
	}

	// the issues the cover list shows
	private List<String> shown() {
		List<String> ids = new ArrayList<String>();
		for (HolderCoverView c : covers()) {
			ids.add(c.issue.id);
		}
		return ids;
	}

	private static Issue issue(String id) {
		// Tests change fields of the returned object directly, as with has_bought on issue 102.
		for (Issue i : Variables.getIssues(false)) {
			if (i.id.equals(id)) {
				return i;
			}
		}
		throw new AssertionError("no issue " + id);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private Intent started() {
		// Each call takes the next launched activity off the shadow's queue, so calls must match
		// the launches in order.
		return shadowOf(app).getNextStartedActivity();
	}

	// runs the download the app asked for, as the system runs its IntentService
	private void download() throws Exception {
		// Takes the intent the click queued for DownloadService.
		Intent intent = shadowOf(app).getNextStartedService();
		DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
		// onHandleIntent is protected in IntentService, so it is called by reflection to run the
		// download on the test thread.
		Method handle = DownloadService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(service, intent);
		// Lets the results the service posts reach the screen before the test reads it.
		AppTestSupport.settle();
	}

	// what the viewer started by the app shows
	private String viewer() {
		// The viewer is built from the intent the app launched; setup runs it through its
		// lifecycle to resumed.
		MuPDFActivity v = Robolectric.buildActivity(MuPDFActivity.class, started()).setup().get();
		// The first child of the content view is the text view the viewer shows.
		return text(((ViewGroup) v.findViewById(android.R.id.content)).getChildAt(0));
	}

	@Test
	public void startShowsTheStoreAndAnOfflineStartShowsItFromTheDatabases() {
		start("start");
		// The first start's wait dialog is closed once the store has loaded.
		assertFalse(main.dialog.isShowing());
		assertEquals(3, main.hListView.getAdapter().getCount());
		HolderCoverView paid = cover("103");
		assertEquals("Mobile Academy - May 2024", text(paid.largeTxt));
		assertEquals(View.VISIBLE, paid.btnBuy.getVisibility());
		assertTrue(text(paid.btnBuy).startsWith("Buy"));
		assertEquals(View.VISIBLE, paid.btnSample.getVisibility());
		assertEquals("Sample", text(paid.btnSample));
		HolderCoverView free = cover("101");
		assertEquals(View.GONE, free.btnBuy.getVisibility());
		// A free issue not yet downloaded offers Download on its read button.
		assertEquals("Download", text(free.btnRead));
		// each cover holds the server's picture as RoundedTransform drew it anew (Robolectric names a decoded one "Bitmap")
		for (HolderCoverView c : covers()) {
			assertEquals("Bitmap (300 x 400)", shadowOf(((BitmapDrawable) c.coverView.getDrawable()).getBitmap()).getDescription());
		}
		assertEquals(3, main.newsListView.getAdapter().getCount());
		assertEquals("1250 likes", text(main.txtFacebookLikes));
		// The same three issues and three news items were also written to the databases, which the
		// offline start below reads.
		assertEquals(3, Variables.db.getIssues().length);
		assertEquals(3, Variables.db.getNews().length);
		// cancelling the first start's wait closes the app
		main.dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());

		// the app's process starts again, without network
		AppTestSupport.restart();
		offline();
		main = AppTestSupport.startApp();
		assertFalse(Variables.ONLINE);
		// firstUse is false on the offline start, since the app has started before on this
		// install.
		assertFalse(main.firstUse);
		// Issue 102 and its title come from the database, since the network is off.
		assertEquals("Mobile Academy - April 2024", text(cover("102").largeTxt));
		assertEquals(3, main.newsListView.getAdapter().getCount());
		assertEquals("842 followers", text(main.txtTwitterFollowers));
	}

	@Test
	public void anEmptyStoreShowsItsDialog() {
		AppTestSupport.freshInstall("empty");
		// Offline on a fresh install the databases are empty, so the store has nothing to show.
		offline();
		main = AppTestSupport.startApp();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(app.getString(R.string.store_empty_text), text(d.findViewById(R.id.dialogText)));
		d.findViewById(R.id.btnYes).performClick();
		// Yes opens the store page for this package.
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), started().getDataString());
		// Clicking this part of the dialog leaves it open; only subDialog closes it.
		d.findViewById(R.id.dialogSubMain).performClick();
		assertTrue(d.isShowing());
		d.findViewById(R.id.subDialog).performClick();
		assertFalse(d.isShowing());
		assertFalse(main.isFinishing());
		// Closing the dialog with subDialog left the app running, but cancelling finishes it.
		d.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void showModesFilterTheCovers() {
		start("modes");
		main.findViewById(R.id.btnMenu).performClick();
		assertTrue(main.viewActionsContentView.isActionsShown());
		main.findViewById(R.id.btnMenuClose).performClick();
		assertFalse(main.viewActionsContentView.isActionsShown());
		// btnShow steps through the modes: Purchased, then To buy, then all issues, with the
		// covers in the order 103, 102, 101.
		main.btnShow.performClick();
		assertEquals("Purchased", text(main.btnShow));
		assertEquals(Arrays.asList("101"), shown());
		main.btnShow.performClick();
		assertEquals(Arrays.asList("103", "102"), shown());
		main.btnShow.performClick();
		assertEquals(Arrays.asList("103", "102", "101"), shown());
		main.findViewById(R.id.btnMenu).performClick();
		// The menu's mode buttons pick a mode directly and close the menu.
		main.findViewById(R.id.btnShowPurchased).performClick();
		assertFalse(main.viewActionsContentView.isActionsShown());
		assertEquals(Arrays.asList("101"), shown());
		main.findViewById(R.id.btnShowToBuy).performClick();
		assertEquals("To buy", text(main.btnShow));
		assertEquals(Arrays.asList("103", "102"), shown());
		main.findViewById(R.id.btnShowAll).performClick();
		assertEquals(3, shown().size());
	}

	@Test
	public void downloadReadAndDeleteAnIssueAndItsSample() throws Exception {
		start("download");
		cover("101").btnRead.performClick();
		// The progress bar shows as soon as the download is asked for.
		assertEquals(View.VISIBLE, cover("101").downloadProgressBar.getVisibility());
		// a free issue being downloaded offers nothing to buy
		assertEquals(View.GONE, cover("101").btnBuy.getVisibility());
		download();
		assertEquals("Mobile Academy - March 2024 downloaded.", ShadowToast.getTextOfLatestToast());
		// Index 2 is issue 101, the third of the listed issues 103, 102, 101.
		assertEquals(100, Variables.issueDownload[2].progress);
		assertEquals(100, cover("101").downloadProgressBar.getProgress());
		assertEquals("Read", text(cover("101").btnRead));
		cover("101").btnRead.performClick();
		assertEquals("101.pdf (PDF)", viewer());

		cover("103").btnSample.performClick();
		download();
		assertEquals("Read", text(cover("103").btnSample));
		cover("103").btnSample.performClick();
		assertEquals("103_sample.pdf (PDF)", viewer());

		// a long press offers to delete the download, with its size
		File pdf = new File(issue("101").pdf_path);
		assertTrue(pdf.exists());
		cover("101").coverView.performLongClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The size is shown in MB with one decimal, written with a dot or a comma.
		assertTrue(text(d.findViewById(R.id.dialogText)).matches(".*\\(\\d+[.,]\\dMB\\).*"));
		d.findViewById(R.id.btnDeleteDelete).performClick();
		assertFalse(pdf.exists());
		// Index 2 of the stored issues is issue 101, now marked not downloaded.
		assertFalse(Variables.dbIssues.getDownload(Variables.db.getIssues())[2].is_downloaded);
		assertEquals("Download", text(cover("101").btnRead));

		// the server refuses an issue not bought: the app says so and the issue stays downloadable
		issue("102").has_bought = true;
		cover("102").btnRead.performClick();
		// The menu is opened so its closing shows that the list was brought up to date.
		main.findViewById(R.id.btnMenu).performClick();
		download();
		assertEquals("Could not download issue. Please restart the app.", ShadowToast.getTextOfLatestToast());
		// the list is brought up to date (which closes the menu)
		for (int i = 0; i < 100 && main.viewActionsContentView.isActionsShown(); i++) {
			Thread.sleep(10);
			AppTestSupport.settle();
		}
		assertFalse(main.viewActionsContentView.isActionsShown());
		assertFalse(issue("102").is_downloaded);
		assertEquals("Download", text(cover("102").btnRead));
		assertEquals(View.VISIBLE, cover("102").btnRead.getVisibility());

		// a download whose file can't be written, or whose PDF can't be unpacked, fails and says so
		File zip = new File(FileHandling.absolutePath + "101/" + issue("101").product_id);
		for (File taken : new File[] {zip, new File(zip.getParent(), "101.pdf")}) {
			assertTrue(taken.mkdirs());
			cover("101").btnRead.performClick();
			download();
			assertEquals("Could not download issue. Please restart the app.", ShadowToast.getTextOfLatestToast());
			assertFalse(issue("101").is_downloaded);
			// Each blocking directory is removed so the next case starts clean.
			assertTrue(taken.delete());
		}
	}

	/**
	 * Opens the promo dialog, enters the code, submits it and waits for the server's answer to
	 * reach the screen.
	 */
	private void promo(String code) {
		main.findViewById(R.id.btnPromo).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.promoText)).setText(code);
		d.findViewById(R.id.promoBtn).performClick();
		AppTestSupport.settle();
	}

	@Test
	public void promoCodesFromALinkAndFromTheDialog() {
		AppTestSupport.freshInstall("promo");
		// Launching from this link redeems its code during the start.
		main = AppTestSupport.startApp(Uri.parse("mobileacademyforteachers://promocode/APRIL102"));
		assertEquals("Issue: Mobile Academy - April 2024 accepted.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, cover("102").btnBuy.getVisibility());
		assertEquals(View.VISIBLE, cover("102").btnRead.getVisibility());
		promo("NOSUCHCODE");
		assertEquals("Promocode is invalid.", ShadowToast.getTextOfLatestToast());
		// An invalid code unlocks nothing, so issue 103 can still be bought.
		assertEquals(View.VISIBLE, cover("103").btnBuy.getVisibility());
		promo("TEACHMONTH");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Subscription valid till: "));
		// A subscription code hides the subscription button and opens issue 103 for reading.
		assertEquals(View.GONE, main.btnSubscription.getVisibility());
		assertEquals(View.VISIBLE, cover("103").btnRead.getVisibility());
	}

	@Test
	public void restoreSubscriptionsShareSocialAndNews() {
		start("menu");
		main.findViewById(R.id.btnRestore).performClick();
		assertEquals("No purchases found.", ShadowToast.getTextOfLatestToast());
		main.btnSubscription.performClick();
		LinearLayout plans = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.dialogContentLayout);
		List<String> periods = new ArrayList<String>();
		for (int i = 0; i < plans.getChildCount(); i++) {
			View label = plans.getChildAt(i).findViewById(R.id.subTextView);
			// Rows without a subTextView are skipped; only plan rows carry one.
			if (label != null) {
				periods.add(text(label));
			}
		}
		assertEquals(Arrays.asList("1 month", "1 year"), periods);

		cover("103").share.performClick();
		// The share is started inside a chooser, which holds the real share intent as
		// EXTRA_INTENT.
		Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Mobile Academy - May 2024", share.getStringExtra(Intent.EXTRA_SUBJECT));
		main.btnFacebook.performClick();
		assertEquals("https://www.facebook.com/mobileacademyforteachers", started().getDataString());
		main.btnTwitter.performClick();
		assertEquals("https://twitter.com/mobileacademy", started().getDataString());
		main.findViewById(R.id.btnMail).performClick();
		assertEquals("mailto:support@vendor.example", started().getDataString());
		main.findViewById(R.id.btnObroVia).performClick();
		assertEquals("http://vendor.example/", started().getDataString());
		// The second news item opens its post's link.
		main.newsListView.performItemClick(main.newsListView.getChildAt(1), 1, 1);
		assertEquals("https://twitter.com/mobileacademy/status/900000000000000002", started().getDataString());
	}

	/**
	 * Opens the reading-zone dialog, checks its title and button, and presses Yes to start the
	 * search.
	 */
	private void zoneSearch() {
		main.btnZones.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.reading_zone_title), text(d.findViewById(R.id.dialogTitle)));
		assertEquals("Yes", text(d.findViewById(R.id.btnYes)));
		d.findViewById(R.id.btnYes).performClick();
	}

	@Test
	public void aReadingZoneNeedsBluetoothLeAndItsBeaconRedeemsTheZonesCode() {
		start("zone");
		assertEquals(View.VISIBLE, main.btnZones.getVisibility());
		zoneSearch();
		// Without the Bluetooth LE feature the search stops with a toast.
		assertEquals(app.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());

		// With the feature and an enabled adapter, the second search registers a scan callback.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		zoneSearch();
		// A bare manufacturer structure without the flags structure: UUID at indexes 6 to 21,
		// major at 22 and 23, minor 1 and power -59.
		byte[] record = {0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) (BuildConfig.BEACONS_MAJOR >> 8), (byte) BuildConfig.BEACONS_MAJOR, 0, 1, -59};
		String uuid = BuildConfig.BEACONS_UUID.replace("-", "");
		for (int i = 0; i < 16; i++) {
			record[6 + i] = (byte) Integer.parseInt(uuid.substring(2 * i, 2 * i + 2), 16);
		}
		BluetoothDevice beacon = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(beacon).setName("zone");
		// Hands the record to the first registered scan callback, as the system does when a beacon
		// is seen.
		shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(beacon, -60, record);
		AppTestSupport.settle();
		assertEquals("Issue: Mobile Academy - May 2024 accepted.", ShadowToast.getTextOfLatestToast());
		// The zone's code unlocks issue 103.
		assertTrue(issue("103").has_bought);
	}
}
