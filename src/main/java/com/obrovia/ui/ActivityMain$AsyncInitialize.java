/*
 * Runs the main screen's startup as a background task across three stages. onPreExecute opens the
 * database helpers and, on a repeat launch, fills the cover and news lists from stored data.
 * doInBackground syncs the clock offset, creates a customer when no user name is stored, registers
 * for push messages, and fetches issues, news, store and subscription data into the shared
 * Variables state and the database. onPostExecute rebuilds the adapters and buttons from that
 * state, sets up billing and redeems a promocode from the launch intent. The `running` flag is
 * written on the worker thread and read on the UI thread; once cleared, onPostExecute skips all of
 * its work.
 */
package com.obrovia.ui;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obrovia.amazon.PushUtils;
import com.obrovia.api.IssueDownload;
import com.obrovia.api.JSON;
import com.obrovia.api.ObroViaApi;
import com.obrovia.api.Time;
import com.obrovia.api.Variables;
import com.obrovia.database.DatabaseStorageHelper;
import com.obrovia.database.IssuesStorageHelper;
import com.obrovia.gcm.GCM;
import com.presspadapp.ObroViaApp;
import com.presspadapp.a.BuildConfig;

import java.io.IOException;
import java.text.ParseException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

class ActivityMain$AsyncInitialize extends AsyncTask<Object, String, String> {

    /**
     * Volatile because doInBackground clears it on the worker thread while onCancelled and
     * onPostExecute read it on the UI thread.
     */
    private volatile boolean running = true;

    final ActivityMain main;

    ActivityMain$AsyncInitialize(ActivityMain activitymain) {
        main = activitymain;
    }

    protected String doInBackground(Object... params) {
        // A non-null first argument turns the run into a no-op: running goes false, the check
        // below returns, and onPostExecute returns early as well.
        if(params != null && params.length > 0 && params[0] != null) {
            running = false;
        }
        // When offline, every network stage is skipped, but onPostExecute still builds the UI from
        // whatever Variables already holds.
        if(!Variables.ONLINE) {
            return "";
        }
        if(!running) {
            return "";
        }
        String customerdata = "";
        main.localTime = Time.getLocalTime();
        Log.i("Main", "Local time: " + main.localTime);
        try {
            // The raw response is stored and then replaced by its "time" element; timeDiff is
            // derived from that element for later use.
            main.serverTime = ObroViaApi.getTime();
            main.serverTime = JSON.getElement(main.serverTime, "time");
            Variables.timeDiff = Time.getTimeDiff(main.serverTime);
            Log.i("Main", "Server time: " + main.serverTime);
        } catch (JSONException e) {
            Log.e("Main", "Error getting time.");
            cancel(true);
            Variables.ONLINE = false;
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Checked between stages so that a cancel requested earlier stops the task before its next
        // network call.
        if(isCancelled()) {
            return "";
        }
        // An empty user name means no customer exists yet. The store platform is resolved once and
        // cached in preferences under "storeType", then a customer is created for the device id on
        // that platform.
        if(Variables.userName.equals("")) {
            if(Variables.storeType.isEmpty()) {
                Variables.storeType = ObroViaApi.getPlatform(main.context);
                android.content.SharedPreferences.Editor editor = Variables.preferences.edit();
                editor.putString("storeType", Variables.storeType);
                editor.apply();
            }
            if(!Variables.storeType.isEmpty()) {
                try {
                    customerdata = ObroViaApi.createUser(Variables.DEVICE_ID, Variables.storeType);
                } catch (ClientProtocolException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // An empty customerdata covers both an unresolved platform, where no request was made,
            // and a failed request. In either case the user gets a toast through publishProgress,
            // the activity finishes and the task cancels.
            if(customerdata.equals("")) {
                Log.e("Main", "Customer NOT created.");
                publishProgress("Customer NOT created.\nStore not active.");
                main.finish();
                cancel(true);
            } else {
                try {
                    // The name is read from the nested customer.username element and committed
                    // synchronously, so later launches skip account creation.
                    Variables.userName = JSON.getElement(JSON.getElement(customerdata, "customer"), "username");
                    android.content.SharedPreferences.Editor editor = Variables.preferences.edit();
                    editor.putString("username", Variables.userName);
                    editor.commit();
                    Log.i("Main", "Customer created: " + Variables.userName);
                } catch (JSONException e1) {
                    Log.e("Main", "Customer NOT created.");
                    publishProgress("Customer NOT created\nStore is not active.");
                    main.finish();
                    cancel(true);
                    e1.printStackTrace();
                }
            }
        }
        if(isCancelled()) {
            return "";
        }
        // Push setup depends on the store. For Google Play, GCM registration is needed only when
        // no id is stored, and it is handed to the UI thread through the RegisterGcm runnable.
        if(Variables.storeType.equals("google_play")) {
            if(GCM.checkPlayServices(main.context)) {
                main.gcm = GoogleCloudMessaging.getInstance(main.context);
                main.regid = PushUtils.getRegistrationId(main.context);
                if(main.regid.isEmpty()) {
                    Log.i("Main", "Registering GCM...");
                    main.runOnUiThread(new ActivityMain$AsyncInitialize$RegisterGcm(this));
                } else {
                    Log.i("Main", "GCM: " + main.regid);
                }
            } else {
                Log.i("Main", "No valid Google Play Services APK found.");
            }
        }
        if(Variables.storeType.equals("amazon_appstore")) {
            ADM adm = new ADM(main.context);
            if(adm.isSupported()) {
                Log.i("Main", "ADM SUPPORTED...");
                String registrationId = adm.getRegistrationId();
                // A null ADM id starts registration. An existing id is sent to the server only
                // when none is stored locally, and it is stored after a successful send so it goes
                // out once.
                if(registrationId == null) {
                    adm.startRegister();
                } else {
                    Log.i("Main", "ADM: " + registrationId);
                    if(PushUtils.getRegistrationId(main.context).isEmpty()) {
                        try {
                            ObroViaApi.registerPush(registrationId);
                            PushUtils.storeRegistrationId(ObroViaApp.getContext(), registrationId);
                        } catch (ClientProtocolException e1) {
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } else {
                Log.i("Main", "ADM NOT SUPPORTED...");
            }
        }
        if(isCancelled()) {
            return "";
        }
        // The store issues are requested up to 10 times while the reply is empty; for example,
        // three empty replies followed by data leave i at 4. After ten empty replies, customerdata
        // is still "" when parsed. The issue list is replaced only when the parser returns
        // non-null.
        int i = 0;
        try {
            do {
                customerdata = ObroViaApi.getStoreIssues();
                i++;
            } while(customerdata.equals("") && i < 10);
            if(JSON.getIssues(customerdata) != null) {
                Variables.setIssues(JSON.getIssues(customerdata));
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(isCancelled()) {
            return "";
        }
        try {
            // All four fetches share one try block, so a failure in one leaves the later fields
            // unchanged and the preferences unwritten. Both "subs" and sub_available mean that at
            // least one subscription is offered.
            Variables.setNews(JSON.getNews(ObroViaApi.getPanel()));
            Variables.store = JSON.getStore(ObroViaApi.getStore());
            Variables.subscriptions = JSON.getSubscriptions(ObroViaApi.getSubscriptions());
            Variables.hasSubscription = JSON.getCustomerSubscriptions(ObroViaApi.getCustomerSubscriptions());
            android.content.SharedPreferences.Editor editor = Variables.preferences.edit();
            editor.putBoolean("subscription", Variables.hasSubscription);
            editor.putBoolean("subs", Variables.subscriptions.length > 0);
            Variables.sub_available = Variables.subscriptions.length > 0;
            editor.commit();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(isCancelled()) {
            return "";
        } else {
            // Fetched state is written to the database only when the task finishes uncancelled, so
            // the next repeat launch can show it from onPreExecute.
            Variables.db.addReplaceIssue(Variables.getIssues(false));
            Variables.db.addReplaceNews(Variables.getNews());
            Variables.db.addReplaceStore(Variables.store);
            return "";
        }
    }

    /**
     * Runs instead of onPostExecute after a cancel; it clears running and closes the loading
     * dialog if one is showing.
     */
    protected void onCancelled() {
        running = false;
        if(main.dialog != null) {
            main.dialog.dismiss();
        }
        super.onCancelled();
    }

    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if(!running) {
            return;
        }
        // A non-null but empty issue list shows the store-empty dialog and skips the rest of the
        // UI setup; a null list falls through.
        if(Variables.getIssues(false) != null && Variables.getIssues(false).length <= 0) {
            main.showStoreEmptyDialog();
            return;
        }
        if(Variables.ONLINE) {
            // On first use the horizontal adapter is created here, because onPreExecute creates it
            // only on repeat launches. The dialog is dismissed only on first use, and the
            // IllegalArgumentException that dismiss throws when its window is gone is caught.
            if(main.firstUse) {
                main.coverMainAdapter = new AdapterHorizontalCover(main, main.context);
                main.hListView.setAdapter(main.coverMainAdapter);
            }
            if(main.coverMainAdapter != null) {
                main.coverMainAdapter.notifyDataSetChanged();
            }
            if(main.dialog != null) {
                if(main.firstUse) {
                    try {
                        main.dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        Log.e("Main", "View not attached to window manager..");
                    }
                }
            }
        }
        // One IssueDownload is created per issue, at the same index as the issue in the array.
        Variables.issueDownload = new IssueDownload[Variables.getIssues(false).length];
        for(int i = 0; i < Variables.issueDownload.length; i++) {
            Variables.issueDownload[i] = new IssueDownload();
        }
        if(Variables.IS_TABLET && Variables.issueDownload.length > 0) {
            main.coverLargeAdapter = new AdapterLargeCover(main, main.context);
            main.largeCoverView.setAdapter(main.coverLargeAdapter);
            main.coverLargeAdapter.notifyDataSetChanged();
        }
        if(Variables.IS_TABLET) {
            main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // With reading zones off, tablets use GONE, which removes the button from layout, while
        // phones use INVISIBLE, which keeps its space.
        if(!Variables.store.reading_zone_active) {
            if(Variables.IS_TABLET) {
                main.btnZones.setVisibility(View.GONE);
            } else {
                main.btnZones.setVisibility(View.INVISIBLE);
            }
        } else {
            main.btnZones.setVisibility(View.VISIBLE);
        }
        main.setSocialMenu();
        // The subscription button is hidden only when subscriptions were loaded and none is
        // available.
        if(Variables.subscriptions != null && !Variables.sub_available) {
            main.btnSubscription.setVisibility(View.GONE);
        } else {
            main.btnSubscription.setVisibility(View.VISIBLE);
        }
        main.newsAdapter = new AdapterNews(main.context);
        main.newsListView.setAdapter(main.newsAdapter);
        main.newsAdapter.notifyDataSetChanged();
        // Runs after the adapters are bound and replaces the issue list with the database copy
        // passed through dbIssues.getDownload.
        Variables.setIssues(Variables.dbIssues.getDownload(Variables.db.getIssues()));
        if(Variables.ONLINE) {
            main.setupBilling();
            try {
                // A promocode is redeemed only for an existing user launched with a URI whose host
                // is "promocode". The code is the path minus its leading slash, so "/ABC1" gives
                // "ABC1". An empty path makes substring(1, 0) throw IndexOutOfBoundsException, and
                // a null host throws NullPointerException; both are logged.
                if(!Variables.userName.equals("") && Variables.intentUri != null && Variables.intentUri.getHost().equals("promocode")) {
                    String path = Variables.intentUri.getPath();
                    if(path != null) {
                        (new ObroViaApi.RedeemPromocode(main.context)).execute(path.substring(1, path.length()));
                    }
                }
                return;
            } catch (NullPointerException e) {
                Log.e("PROMOCODE", "NULLPOINTER");
            } catch (IndexOutOfBoundsException e) {
                Log.e("PROMOCODE", "Promocode is empty.");
            }
        }
    }

    protected void onPreExecute() {
        // Runs on the UI thread before the background work and opens the helpers that the final
        // database writes need. OBROVIA_LOUNGE is read reflectively from BuildConfig and falls
        // back to false when the field is absent or inaccessible.
        Variables.db = DatabaseStorageHelper.getInstance(main.getBaseContext());
        Variables.dbIssues = IssuesStorageHelper.getInstance(main.context);
        try {
            Variables.OBROVIA_LOUNGE = BuildConfig.class.getField("OBROVIA_LOUNGE").getBoolean(null);
        } catch (NoSuchFieldException e) {
            Variables.OBROVIA_LOUNGE = false;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Variables.OBROVIA_LOUNGE = false;
            e.printStackTrace();
        }
        // On a repeat launch, cached store, issues and news are shown at once from the database,
        // ahead of the network refresh. An empty cached issue list shows the store-empty dialog.
        if(!main.firstUse) {
            Variables.store = Variables.db.getStore();
            main.setSocialMenu();
            if(!Variables.store.reading_zone_active) {
                if(Variables.IS_TABLET) {
                    main.btnZones.setVisibility(View.GONE);
                } else {
                    main.btnZones.setVisibility(View.INVISIBLE);
                }
            } else {
                main.btnZones.setVisibility(View.VISIBLE);
            }
            Variables.setIssues(Variables.dbIssues.getDownload(Variables.db.getIssues()));
            if(Variables.getIssues(false).length != 0) {
                main.coverMainAdapter = new AdapterHorizontalCover(main, main.context);
                main.hListView.setAdapter(main.coverMainAdapter);
                main.coverMainAdapter.notifyDataSetChanged();
                Variables.issueDownload = new IssueDownload[Variables.getIssues(false).length];
                for(int i = 0; i < Variables.issueDownload.length; i++) {
                    Variables.issueDownload[i] = new IssueDownload();
                }

                if(Variables.IS_TABLET) {
                    main.coverLargeAdapter = new AdapterLargeCover(main, main.context);
                    main.largeCoverView.setAdapter(main.coverLargeAdapter);
                    main.coverLargeAdapter.notifyDataSetChanged();
                }
            } else {
                Log.e("TAG", "ISSUES == NULL");
                main.showStoreEmptyDialog();
            }
            Variables.setNews(Variables.db.getNews());
            if(Variables.getNews().length != 0) {
                main.newsAdapter = new AdapterNews(main.context);
                main.newsListView.setAdapter(main.newsAdapter);
                main.newsAdapter.notifyDataSetChanged();
            }
        }
        super.onPreExecute();
    }

    protected void onProgressUpdate(String... values) {
        // Shows the first message as a long toast; only the account-creation failures in
        // doInBackground publish progress.
        CustomToast.makeText(main.context, values[0], Toast.LENGTH_LONG).show();
        super.onProgressUpdate(values);
    }
}
