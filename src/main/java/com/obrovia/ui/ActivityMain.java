/*
 * Runs the store's main screen. onCreate binds the views and their click listeners and loads the
 * stored user name, store type and subscription flags from shared preferences into static
 * Variables fields. It then shows a wait dialog on first use, registers a receiver for the
 * download service's progress and completion broadcasts, and starts an asynchronous
 * initialization. Most state lives in static Variables fields, which the listeners, the billing
 * callbacks and the cover adapters read and write. updateUI only starts a task that rebuilds the
 * issue views. setupBilling picks Google Play or Amazon Appstore purchasing from
 * Variables.storeType, and onDestroy releases the receiver, the API callback and the billing
 * helper.
 */
package com.obrovia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obrovia.api.DownloadService;
import com.obrovia.api.Issue;
import com.obrovia.api.JSON;
import com.obrovia.api.ObroViaApi;
import com.obrovia.api.Subscription;
import com.obrovia.api.TaskListener;
import com.obrovia.api.Variables;
import com.obrovia.billing.IabHelper;
import com.obrovia.billing.Inventory;
import com.obrovia.billing.Purchase;
import com.obrovia.data.FileHandling;
import com.presspadapp.mobileacademyforteachers.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.lucasr.twowayview.TwoWayView;

import shared.ui.actionscontentview.ActionsContentView;

/**
 * The main screen: the covers of the store's issues, the news panel and the side menu.
 */
public class ActivityMain extends Activity implements TaskListener {

	Context context;
	String localTime = "";
	String serverTime = "";
	GoogleCloudMessaging gcm;
	String regid = "";
	/**
	 * Wait dialog shown only on first use; it stays null otherwise, so showStoreEmptyDialog checks
	 * for null before dismissing it.
	 */
	Dialog dialog;
	/**
	 * True when preferences hold no user name, which is the same test that decides whether the
	 * wait dialog is shown.
	 */
	boolean firstUse = false;

	/**
	 * The cover adapters can still be null when progress or show-mode changes arrive, so
	 * setShowMode and showDownloadProgress check them first.
	 */
	AdapterHorizontalCover coverMainAdapter;
	AdapterLargeCover coverLargeAdapter;
	AdapterNews newsAdapter;

	/**
	 * Horizontal cover list; each child view carries a HolderCoverView tag, which
	 * showDownloadProgress uses to find the progress bars to move.
	 */
	TwoWayView hListView;
	ListView largeCoverView;
	public ListView newsListView;
	Button btnZones;
	Button btnSubscription;
	Button btnShow;
	Button btnFacebook;
	Button btnTwitter;
	TextView txtFacebookLikes;
	TextView txtTwitterFollowers;
	ActionsContentView viewActionsContentView;

	// receives the download service's progress and completion
	private ActivityMain$DownloadReceiver downloadReceiver;

	/**
	 * A field initializer, so it runs before onCreate; it only captures this activity for later
	 * inventory callbacks.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new ActivityMain$InventoryListener(this);

	// the Amazon Appstore's answers to the in-app purchasing requests
	public PurchasingListener purchasingListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_main);

		viewActionsContentView = (ActionsContentView) findViewById(R.id.viewActionsContentView);
		hListView = (TwoWayView) findViewById(R.id.hListView);
		largeCoverView = (ListView) findViewById(R.id.largeCoverView);
		newsListView = (ListView) findViewById(R.id.newsListView);
		btnShow = (Button) findViewById(R.id.btnShow);
		btnSubscription = (Button) findViewById(R.id.btnSubscription);
		btnZones = (Button) findViewById(R.id.btnZones);
		btnFacebook = (Button) findViewById(R.id.btnFacebook);
		btnTwitter = (Button) findViewById(R.id.btnTwitter);
		txtFacebookLikes = (TextView) findViewById(R.id.txtFacebookLikes);
		txtTwitterFollowers = (TextView) findViewById(R.id.txtTwitterFollowers);

		// The large cover view is made visible only on tablets; on phones it keeps the visibility
		// the layout gives it.
		if (Variables.IS_TABLET) {
			largeCoverView.setVisibility(View.VISIBLE);
		}
		// Read once from the configuration at creation; nothing in this class updates it
		// afterwards.
		Variables.IS_LANDSCAPE = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		// side menu
		findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewActionsContentView.showActions();
			}
		});
		findViewById(R.id.btnMenuClose).setOnClickListener(new ActivityMain$CloseMenuListener(this));
		findViewById(R.id.btnShowAll).setOnClickListener(new ActivityMain$ShowAllListener(this));
		findViewById(R.id.btnShowPurchased).setOnClickListener(new ActivityMain$ShowPurchasedListener(this));
		findViewById(R.id.btnShowToBuy).setOnClickListener(new ActivityMain$ShowToBuyListener(this));
		findViewById(R.id.btnPromo).setOnClickListener(new OnClickListeners$PromoOnClickListener(this));
		// Both arguments are the same object here, because context was set to this above.
		findViewById(R.id.btnRestore).setOnClickListener(new OnClickListeners$RestorePurchases(this, context));
		btnFacebook.setOnClickListener(new ActivityMain$FacebookListener(this));
		btnTwitter.setOnClickListener(new ActivityMain$TwitterListener(this));
		findViewById(R.id.btnMail).setOnClickListener(new ActivityMain$MailListener(this));
		findViewById(R.id.btnObroVia).setOnClickListener(new ActivityMain$ObroViaListener(this));

		// content
		btnShow.setOnClickListener(new ActivityMain$ShowModeListener(this));
		btnSubscription.setOnClickListener(new OnClickListeners$SubOnClickListener(this));
		btnZones.setOnClickListener(new OnClickListeners$ReadingZoneOnClickListener(this));
		hListView.setOnItemSelectedListener(new ActivityMain$CoverSelectedListener(this));
		hListView.setOnItemClickListener(new ActivityMain$CoverClickListener(this));
		newsListView.setOnItemClickListener(new ActivityMain$NewsClickListener(this));

		// stored state
		Variables.preferences = getSharedPreferences("ObroVia", Context.MODE_PRIVATE);
		// The empty default is what makes firstUse true below when no user has been stored.
		Variables.userName = Variables.preferences.getString("username", "");
		// Passing the current value as the default keeps the built-in store type when preferences
		// have none saved.
		Variables.storeType = Variables.preferences.getString("storeType", Variables.storeType);
		Variables.hasSubscription = Variables.preferences.getBoolean("subscription", false);
		Variables.sub_available = Variables.preferences.getBoolean("subs", false);
		// The trailing slash lets issue file names be appended directly to this path.
		FileHandling.absolutePath = getFilesDir().getAbsolutePath() + "/issues/";
		// The instance is not kept.
		new ObroViaApi(this);

		firstUse = Variables.userName.equals("");
		if (firstUse) {
			dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
			dialog.setContentView(R.layout.dialog_wait_layout);
			((TextView) dialog.findViewById(R.id.dialogTitle)).setText(R.string.please_wait);
			((TextView) dialog.findViewById(R.id.dialogText)).setText(R.string.loading_store);
			// A cancelable dialog can be closed with Back, and its cancel listener then takes
			// over.
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new ActivityMain$WaitDialogCancelListener(this));
			dialog.show();
		}

		// Registered before the asynchronous initialization starts, so broadcasts sent while it
		// runs still reach this screen; onDestroy unregisters the same object.
		downloadReceiver = new ActivityMain$DownloadReceiver(this);
		IntentFilter filter = new IntentFilter(DownloadService.PROGRESS_INTENT);
		filter.addAction(DownloadService.COMPLETED_INTENT);
		registerReceiver(downloadReceiver, filter);

		// Started last, after the views, the preferences and the receiver are all in place.
		new ActivityMain$AsyncInitialize(this).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Google Play helper consumes its own purchase-flow results. When there is no helper
		// (for example on the Amazon store, or after dispose) or the helper does not claim the
		// request, the result goes to the default handling.
		if (Variables.mHelper == null || !Variables.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Must pair with registerReceiver in onCreate; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(downloadReceiver);
		// The callback is cleared only if it still points at this instance, so one set by a newer
		// activity survives.
		if (ObroViaApi.callback == this) {
			ObroViaApi.callback = null;
		}
		if (Variables.mHelper != null) {
			// The helper is disposed and then nulled, so onActivityResult stops forwarding results
			// to a disposed helper.
			Variables.mHelper.dispose();
			Variables.mHelper = null;
		}
		super.onDestroy();
	}

	@Override
	public void updateUI() {
		// Only starts the rebuild task. It is called from the refresh thread through runOnUiThread
		// and directly from billing callbacks.
		new ActivityMain$updateIssues(this).execute();
	}

	// refreshes the cover list for Variables.showMode
	void setShowMode() {
		// Modes 0, 1 and 2 pick the button text; any other value leaves the text unchanged.
		switch (Variables.showMode) {
		case 0: btnShow.setText(R.string.btn_show_all); break;
		case 1: btnShow.setText(R.string.btn_show_purchased); break;
		case 2: btnShow.setText(R.string.btn_show_tobuy); break;
		}
		if (coverMainAdapter != null) {
			// Setting the same adapter again makes the list rebuild its children for the new mode.
			hListView.setAdapter(coverMainAdapter);
		}
		// Closes the side menu, since the mode buttons are pressed from inside it.
		viewActionsContentView.showContent();
	}

	// shows the store's social pages that it has ("0" is none) with their counts
	void setSocialMenu() {
		// A page id of "0" hides both the button and its count. The ids must be non-null before
		// this runs, because equals is called on them.
		if (Variables.store.facebook_id.equals("0")) {
			btnFacebook.setVisibility(View.GONE);
			txtFacebookLikes.setVisibility(View.GONE);
		} else {
			btnFacebook.setVisibility(View.VISIBLE);
			txtFacebookLikes.setVisibility(View.VISIBLE);
			txtFacebookLikes.setText(getString(R.string.facebook_likes, Variables.store.facebook_likes));
		}
		if (Variables.store.twitter_id.equals("0")) {
			btnTwitter.setVisibility(View.GONE);
			txtTwitterFollowers.setVisibility(View.GONE);
		} else {
			btnTwitter.setVisibility(View.VISIBLE);
			txtTwitterFollowers.setVisibility(View.VISIBLE);
			txtTwitterFollowers.setText(getString(R.string.twitter_followers, Variables.store.twitter_followers));
		}
	}

	/**
	 * Dismisses the wait dialog first, so the two overlays are never stacked.
	 */
	void showStoreEmptyDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
		Dialog empty = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		empty.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
		empty.setContentView(R.layout.dialog_yes_no);
		empty.findViewById(R.id.subDialog).setOnClickListener(new ActivityMain$DialogBackgroundListener(this, empty));
		empty.findViewById(R.id.dialogSubMain).setOnClickListener(new ActivityMain$DialogContentListener(this));
		((TextView) empty.findViewById(R.id.dialogTitle)).setText(R.string.store_empty_title);
		((TextView) empty.findViewById(R.id.dialogText)).setText(R.string.store_empty_text);
		Button btnYes = (Button) empty.findViewById(R.id.btnYes);
		btnYes.setText(R.string.store_empty_visit);
		// The Yes button opens this app's own store page, built from the package name.
		btnYes.setOnClickListener(new ActivityMain$OpenUriListener(this,
				Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
		Button btnNo = (Button) empty.findViewById(R.id.btnNo);
		btnNo.setText(R.string.cancel_txt);
		btnNo.setOnClickListener(new ActivityMain$DialogCancelButtonListener(this, empty));
		empty.setOnCancelListener(new ActivityMain$EmptyStoreCancelListener(this));
		empty.show();
	}

	// moves the progress bar of the issue (or its sample) being downloaded
	void showDownloadProgress(String issueId, int progress, boolean sample) {
		Issue[] issues = Variables.getIssues(false);
		for (int i = 0; i < issues.length && i < Variables.issueDownload.length; i++) {
			if (issues[i] != null && issues[i].id.equals(issueId)) {
				Variables.issueDownload[i].pos = i;
				Variables.issueDownload[i].id = issueId;
				Variables.issueDownload[i].product_id = issues[i].product_id;
				if (sample) {
					Variables.issueDownload[i].sampleProgress = progress;
				} else {
					Variables.issueDownload[i].progress = progress;
				}
			}
		}
		// Only the children currently on screen are walked; each is matched by the issue in its
		// holder tag.
		for (int i = 0; i < hListView.getChildCount(); i++) {
			Object tag = hListView.getChildAt(i).getTag();
			if (tag instanceof HolderCoverView) {
				setProgress((HolderCoverView) tag, issueId, progress, sample);
			}
		}
		// On tablets the single large cover holder is updated as well, once its adapter exists.
		if (Variables.IS_TABLET && coverLargeAdapter != null && coverLargeAdapter.holder != null) {
			setProgress(coverLargeAdapter.holder, issueId, progress, sample);
		}
	}

	/**
	 * Holders showing a different issue, or no issue, are left untouched.
	 */
	private void setProgress(HolderCoverView holder, String issueId, int progress, boolean sample) {
		if (holder.issue != null && holder.issue.id.equals(issueId)) {
			if (sample) {
				holder.sampleProgressBar.setProgress(progress);
			} else {
				holder.downloadProgressBar.setProgress(progress);
			}
		}
	}

	void setupBilling() {
		// The two checks are independent; a store type other than these two sets up no billing at
		// all.
		if (Variables.storeType.equals("google_play")) {
			Variables.mHelper = new IabHelper(this);
			Variables.mHelper.startSetup(new ActivityMain$BillingSetupListener(this));
		}
		if (Variables.storeType.equals("amazon_appstore")) {
			purchasingListener = new PurchasingListener() {
				@Override
				public void onUserDataResponse(UserDataResponse response) {
					// In-app billing counts as available only when the user data request succeeds.
					Variables.IN_APP_BILLING = response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL;
					Log.i("Main", "Amazon user data: " + response.getRequestStatus());
				}

				@Override
				public void onProductDataResponse(ProductDataResponse response) {
					if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
						Log.e("Main", "Amazon product data: " + response.getRequestStatus());
						return;
					}
					Map<String, Product> products = response.getProductData();
					for (Issue issue : Variables.getIssues(true)) {
						if (issue != null && products.containsKey(issue.product_id)) {
							// Only issues whose product id the store returned get a new price; the
							// others keep theirs.
							issue.price = products.get(issue.product_id).getPrice();
						}
					}
					if (Variables.subscriptions != null) {
						for (Subscription sub : Variables.subscriptions) {
							if (sub != null && products.containsKey(sub.product_id)) {
								sub.price = products.get(sub.product_id).getPrice();
							}
						}
					}
					// Called once, after both the issue prices and the subscription prices are
					// written.
					updateUI();
				}

				@Override
				public void onPurchaseResponse(PurchaseResponse response) {
					if (response.getRequestStatus() != PurchaseResponse.RequestStatus.SUCCESSFUL) {
						Log.e("BUY", "Amazon purchase: " + response.getRequestStatus());
						return;
					}
					Receipt receipt = response.getReceipt();
					// The purchase is recorded locally before the server call. If the receipt JSON
					// cannot be built, the local record still stands and the error is only
					// printed.
					addPurchase(receipt, response.getUserData().getUserId());
					try {
						String json = JSON.createReceipt(receipt, response.getUserData().getUserId());
						// The receipt's product type decides which server call is made, the
						// subscription one or the issue one.
						if (receipt.getProductType() == ProductType.SUBSCRIPTION) {
							new ObroViaApi.buySubscription().execute(json);
						} else {
							new ObroViaApi.buyIssue().execute(json);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
					if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
						Log.e("Main", "Amazon purchase updates: " + response.getRequestStatus());
						return;
					}
					for (Receipt receipt : response.getReceipts()) {
						// Canceled receipts are skipped, so they neither mark issues as bought nor
						// set the subscription flag.
						if (!receipt.isCanceled()) {
							addPurchase(receipt, response.getUserData().getUserId());
						}
					}
					// The updates come in pages: each page adds its receipts and asks for the next
					// one with false. The restore is sent only after the last page, so with two
					// pages, the first page asks for more and the second sends all receipts
					// together.
					if (response.hasMore()) {
						PurchasingService.getPurchaseUpdates(false);
						return;
					}
					try {
						String receipts = JSON.createReceipt(Variables.purchases, true);
						// Nothing is sent when the receipt JSON is empty or an empty array.
						if (!receipts.isEmpty() && !receipts.equals("[]")) {
							new ObroViaApi.restorePurchases().execute(receipts);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// keeps the purchase and marks what it gives
				private void addPurchase(Receipt receipt, String userId) {
					// Created lazily, because Amazon responses can arrive before any purchase list
					// exists.
					if (Variables.purchases == null) {
						Variables.purchases = new ArrayList<Purchase>();
					}
					Variables.purchases.add(new Purchase(receipt, userId));
					// A subscription receipt sets the flag, and nothing in this class clears it.
					if (receipt.getProductType() == ProductType.SUBSCRIPTION) {
						Variables.hasSubscription = true;
					}
					for (Issue issue : Variables.getIssues(true)) {
						if (issue != null && issue.product_id.equals(receipt.getSku())) {
							issue.has_bought = true;
						}
					}
				}
			};
			// Registered before the three requests below, so their responses reach the listener.
			PurchasingService.registerListener(getApplicationContext(), purchasingListener);
			// A set removes product ids shared by several issues or subscriptions, so each SKU is
			// requested only once.
			Set<String> skus = new HashSet<String>();
			for (Issue issue : Variables.getIssues(false)) {
				if (issue != null) {
					skus.add(issue.product_id);
				}
			}
			if (Variables.subscriptions != null) {
				for (Subscription sub : Variables.subscriptions) {
					if (sub != null) {
						skus.add(sub.product_id);
					}
				}
			}
			PurchasingService.getUserData();
			PurchasingService.getProductData(skus);
			// True asks for purchase updates from the beginning; the later pages are requested
			// with false in onPurchaseUpdatesResponse.
			PurchasingService.getPurchaseUpdates(true);
		}
	}

	void checkPurchases() {
		Inventory inventory = Variables.inventory;
		// Returns without changes until an inventory has been loaded.
		if (inventory == null) {
			return;
		}
		// Replaces the purchase list as a whole with the inventory's purchases.
		Variables.purchases = inventory.getAllPurchases();
		Issue[] issues = Variables.getIssues(true);
		for (Issue issue : issues) {
			if (issue != null) {
				if (inventory.hasPurchase(issue.product_id)) {
					issue.has_bought = true;
				}
				// An issue keeps its old price when the inventory has none for its product id.
				if (inventory.getPrice(issue.product_id) != null) {
					issue.price = inventory.getPrice(issue.product_id);
				}
			}
		}
		// The changed array is written back so that later getIssues calls see the bought flags and
		// the prices.
		Variables.setIssues(issues);
		if (Variables.subscriptions != null) {
			for (Subscription sub : Variables.subscriptions) {
				if (sub != null) {
					if (inventory.hasPurchase(sub.product_id)) {
						// A subscription found in the inventory sets the flag; its absence does
						// not clear it.
						Variables.hasSubscription = true;
					}
					sub.price = inventory.getPrice(sub.product_id);
				}
			}
		}
		updateUI();
	}
}
