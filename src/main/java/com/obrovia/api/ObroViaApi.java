/*
 * Wraps the store backend's HTTP API for the app. Every request builds a client through
 * createHttpClient, which reuses one static thread-safe connection pool, and adds WSSE headers: a
 * store token made by generateToken, or the customer token kept in Variables. The plain request
 * methods block and return the response body as a string without checking the status code, so
 * callers must run them off the main thread. The nested AsyncTasks redeem promocodes, buy issues
 * and subscriptions, and restore purchases. buyIssue chains into restorePurchases, and
 * RedeemPromocode and restorePurchases finish by calling the static callback that the constructor
 * sets.
 */
package com.obrovia.api;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovia.data.Crypto;
import com.obrovia.ui.CustomToast;
import com.presspadapp.ObroViaApp;
import com.presspadapp.mobileacademyforteachers.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class ObroViaApi {

    private static final String TAG = "API";

    /**
     * Static, so it is shared by every instance and task; the most recently constructed ObroViaApi
     * decides which listener RedeemPromocode and restorePurchases notify. May be null, which both
     * tasks check before calling it.
     */
    public static TaskListener callback;

    // the connection pool that every call's client shares
    private static ClientConnectionManager connectionManager;

    String time = "";

    /**
     * Only overwrites the static callback, replacing any listener set earlier for all running and
     * future tasks.
     */
    public ObroViaApi(TaskListener callback) {
        ObroViaApi.callback = callback;
    }

    public static String absoluteUrl(String url) {
        return System.getProperty("obrovia.api.url", "https://api.newsstand.example") + url;
    }

    // get correct http client object
    public static synchronized HttpClient createHttpClient() {
        // The application context is used for both the package name and the version lookup, so
        // this works from any thread without an Activity.
        Context context = ObroViaApp.getContext();

        String packageName = context.getPackageName();
        // Kept as the version in the User-Agent when the package lookup throws.
        String versionName = "Err";
        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // do nothing. use default
        }

        // HTTP/1.1, ISO-8859-1 as the default content charset, and Expect: 100-continue, so a POST
        // body is only sent after the server accepts the headers.
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
        HttpProtocolParams.setUseExpectContinue(params, true);

        // Produces a value such as "packageName/versionName Android/release", built fresh for each
        // client.
        HttpProtocolParams.setUserAgent(params, packageName + "/" + versionName + " Android/" + android.os.Build.VERSION.RELEASE);

        // Built on every call, but the registry only takes effect the first time, when the pool is
        // created; later registries are discarded.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // Lazy one-time creation of the shared pool; the method is synchronized so two threads
        // cannot both see null and create two pools.
        if (connectionManager == null) {
            connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
        }
        // Each call gets a new client object, but all of them draw connections from the same pool.
        return new DefaultHttpClient(connectionManager, params);
    }

    // POST /app/1.1/customer
    @SuppressWarnings("deprecation")
    public static String createUser(String deviceId, String store) throws IOException {
        // Store-level requests authenticate with a freshly generated StoreToken, so every call
        // carries a new nonce and timestamp.
        String WSSE_store = generateToken("StoreToken", "YOUR_STORE_ID", Variables.STORE_SECRET);

        Log.i(TAG, "Creating user..");
        HttpClient httpClient = createHttpClient();
        HttpPost post = new HttpPost(absoluteUrl("/app/1.1/customer"));
        post.setHeader("Authorization", "WSSE profile=\"StoreToken\"");
        post.setHeader("X-WSSE", WSSE_store);
        post.setHeader("Accept", "application/json");

        // Two form fields, identity and platform, are sent; the platform value comes from the
        // caller, typically from getPlatform.
        List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);
        parameters.add(new BasicNameValuePair("identity", deviceId));

        parameters.add(new BasicNameValuePair("platform", store));

        // Constructing the form entity can throw UnsupportedEncodingException, which is an
        // IOException and so leaves through the declared throws clause.
        post.setEntity(new UrlEncodedFormEntity(parameters));
        HttpResponse response = httpClient.execute(post);
        HttpEntity resp = response.getEntity();
        String data = EntityUtils.toString(resp);

        Log.i(TAG, "STATUS: " + data);
        return data;
    }

    /**
     * Builds a WSSE header value. The nonce is the MD5 of a random int, created is the current
     * time shifted by Variables.timeDiff, and the digest is Base64(SHA1(nonce + created +
     * password)). The server must concatenate the parts in this same order to verify it. Returns
     * an empty string if a NullPointerException occurs anywhere in the computation.
     */
    public static String generateToken(String tokenType, String username, String password) {
        String token = "";
        try {
            // A new SecureRandom value per call makes each token's nonce, and so its digest,
            // differ even within the same second.
            String nonce = Crypto.MD5(String.valueOf(new SecureRandom().nextInt()));
            // The offset lets the Created stamp follow server time rather than a device clock that
            // may be set wrong.
            String created = Time.getAdjustedTime(Variables.timeDiff);

            String utfString = nonce + created + password;
            String password_digest = Crypto.Base64Encode(Crypto.SHA1(utfString));

            // generate token string
            token = tokenType + " Username=\"" + username + "\", PasswordDigest=\"" + password_digest + "\", Nonce=\"" + nonce + "\", Created=\"" + created + "\"";
        } catch (NullPointerException ne) {
        }
        // The result has the form: tokenType Username="...", PasswordDigest="...", Nonce="...",
        // Created="...", with tokenType ("StoreToken" or similar) matching the profile named in
        // the Authorization header.
        return token;

    }

    // GET /app/1.1/panel
    public static String getPanel() throws IOException {
        // Same store-token pattern as createUser, but a GET with no body.
        String WSSE_store = generateToken("StoreToken","YOUR_STORE_ID", Variables.STORE_SECRET);

        HttpClient httpClient = createHttpClient();
        HttpGet get = new HttpGet(absoluteUrl("/app/1.1/panel"));
        get.setHeader("Authorization", "WSSE profile=\"StoreToken\"");
        get.setHeader("X-WSSE", WSSE_store);
        get.setHeader("Accept", "application/json");

        HttpResponse response = httpClient.execute(get);
        HttpEntity resp = response.getEntity();
        return EntityUtils.toString(resp);
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, so the null check makes that
     * case report false instead of throwing.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) ObroViaApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Connected is stricter than available: a network that is still connecting also yields
        // false.
        return (netInfo != null && netInfo.isConnected()) ;
    }

    // GET /app/1.1/store
    public static String getStore() throws IOException {
        String WSSE_store = generateToken("StoreToken", "YOUR_STORE_ID", Variables.STORE_SECRET);

        HttpClient httpClient = createHttpClient();
        HttpGet get = new HttpGet(absoluteUrl("/app/1.1/store"));
        get.setHeader("Authorization", "WSSE profile=\"StoreToken\"");
        get.setHeader("X-WSSE", WSSE_store);
        get.setHeader("Accept", "application/json");

        HttpResponse response = httpClient.execute(get);
        HttpEntity resp = response.getEntity();
        return EntityUtils.toString(resp);
    }

    // GET /app/1.1/issues
    public static String getStoreIssues() throws IOException {
        // Uses the stored customer token instead of a generated store token, so it needs a
        // customer to have been created first. RedeemPromocode and restorePurchases both call it
        // to refresh purchase flags.
        HttpClient httpClient = createHttpClient();
        HttpGet get = new HttpGet(absoluteUrl("/app/1.1/issues"));
        get.setHeader("Authorization", "WSSE profile=\"CustomerToken\"");
        get.setHeader("X-WSSE", Variables.getCustomerToken());
        get.setHeader("Accept", "application/json");

        HttpResponse response = httpClient.execute(get);
        HttpEntity resp = response.getEntity();
        return EntityUtils.toString(resp);
    }

    // POST /app/1.1/customer/issues
    public static String getCustomerIssues(String receipt) throws IOException {
        // Posts a purchase receipt to the same endpoint buyIssue uses, but synchronously and with
        // exceptions passed to the caller.
        HttpClient httpClient = createHttpClient();
        HttpPost post = new HttpPost(absoluteUrl("/app/1.1/customer/issues"));
        post.setHeader("Authorization", "WSSE profile=\"CustomerToken\"");
        post.setHeader("X-WSSE", Variables.getCustomerToken());
        post.setHeader("Accept", "application/json");

        List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);
        parameters.add(new BasicNameValuePair("receipt", receipt));

        post.setEntity(new UrlEncodedFormEntity(parameters));
        HttpResponse response = httpClient.execute(post);


        HttpEntity resp = response.getEntity();
        String resp_json = EntityUtils.toString(resp);

        // The whole response body is logged at error level under its own tag, whatever the status.
        Log.e("SKLEP", resp_json);

        return resp_json;
    }

    // GET /app/1.1/subscriptions
    public static String getSubscriptions() throws IOException {
        // The body is logged at info level before being returned.
        HttpClient httpClient = createHttpClient();
        HttpGet get = new HttpGet(absoluteUrl("/app/1.1/subscriptions"));
        get.setHeader("Authorization", "WSSE profile=\"CustomerToken\"");
        get.setHeader("X-WSSE", Variables.getCustomerToken());
        get.setHeader("Accept", "application/json");

        HttpResponse response = httpClient.execute(get);
        HttpEntity resp = response.getEntity();
        String resp_json = EntityUtils.toString(resp);
        Log.i(TAG, resp_json);
        return resp_json;
    }

    // GET /app/1.1/customer/subscriptions
    public static String getCustomerSubscriptions() throws IOException {
        HttpClient httpClient = createHttpClient();
        HttpGet get = new HttpGet(absoluteUrl("/app/1.1/customer/subscriptions"));
        get.setHeader("Authorization", "WSSE profile=\"CustomerToken\"");
        get.setHeader("X-WSSE", Variables.getCustomerToken());
        get.setHeader("Accept", "application/json");

        HttpResponse response = httpClient.execute(get);
        HttpEntity resp = response.getEntity();
        return EntityUtils.toString(resp);
    }

    // POST /app/1.1/customer/push
    public static String registerPush(String push_token) throws IOException {
        // Registers a push token for the current customer; both the status code and the body are
        // only logged, not checked.
        HttpClient httpClient = createHttpClient();
        HttpPost post = new HttpPost(absoluteUrl("/app/1.1/customer/push"));
        post.setHeader("Authorization", "WSSE profile=\"CustomerToken\"");
        post.setHeader("X-WSSE", Variables.getCustomerToken());
        post.setHeader("Accept", "application/json");

        List<NameValuePair> parameters = new ArrayList<NameValuePair>(1);
        parameters.add(new BasicNameValuePair("token", push_token));

        post.setEntity(new UrlEncodedFormEntity(parameters));
        HttpResponse response = httpClient.execute(post);
        HttpEntity resp = response.getEntity();

        Log.i(TAG, String.valueOf(response.getStatusLine().getStatusCode()));

        String data = EntityUtils.toString(resp);
        Log.i(TAG, data);
        return data;
    }

    // GET /time
    public static String getTime() throws IOException {
        // Sends no WSSE headers, so it works without a store secret or a customer token.
        HttpClient httpClient = createHttpClient();
        HttpGet get = new HttpGet(absoluteUrl("/time"));

        HttpResponse response = httpClient.execute(get);
        HttpEntity resp = response.getEntity();
        return EntityUtils.toString(resp);
    }

    /**
     * Maps the installing store to a platform string. An installer starting with "com.amazon"
     * gives amazon_appstore, "com.android.vending" gives google_play, and any other installer
     * leaves the empty string. When no installer is recorded, the device name decides instead.
     */
    public static String getPlatform(Context ctx) {

        String platform= "";

        String installer = ctx.getPackageManager().getInstallerPackageName(ctx.getPackageName());
        if (installer != null) {
            // get installer name
            if (installer.startsWith("com.amazon")) {
                platform = "amazon_appstore";
            } else if ("com.android.vending".equals(installer)) {
                platform = "google_play";
            }
        } else {
            // we're debugging
            Log.i(TAG, "Platform: DEBUG");
            Log.i(TAG, "Platform: " + SocialApi.getDeviceName());

            // Without an installer, a device name containing "Amazon" is treated as Amazon and
            // every other device as Google Play, so this branch never returns an empty string.
            if (SocialApi.getDeviceName().contains("Amazon")) {
                platform = "amazon_appstore";
            } else {
                platform = "google_play";
            }
        }

        Log.i(TAG, "Platform: " + platform);
        return platform;
    }

    /**
     * This asynchronous task will try to redeem the given promocode via API
     * 
     * 
     */
    public static class RedeemPromocode extends AsyncTask {
        /**
         * Supplied by the constructor and used for the wait dialog, the date formats and the
         * result toast; it must be a UI context able to show a Dialog.
         */
        Context  context;
        /**
         * Created in onPreExecute and dismissed in onPostExecute; the null check there covers the
         * case where onPreExecute never set it.
         */
        Dialog   dialog;

        public RedeemPromocode(Context c) {
            context = c;
        }

        /**
         * Expects the promocode string as the first argument. Posts it with the customer token and
         * treats only status 201 as success. A 201 response's JSON is read as a type and value
         * pair, and "subscription" or "issue" is turned into a user message. The issue list is
         * then refreshed in every case, and the message is returned for the toast.
         */
        @Override
        protected String doInBackground(Object... s) {
            // The raw AsyncTask type means a non-String first argument fails here with a
            // ClassCastException.
            String code = (String) s[0];
            String message = "";

            // send code to API
            HttpClient httpClient = ObroViaApi.createHttpClient();
            HttpPost post = new HttpPost(ObroViaApi.absoluteUrl("/app/1.1/customer/promocode"));
            post.setHeader("Authorization", "WSSE profile=\"CustomerToken\"");
            post.setHeader("X-WSSE", Variables.getCustomerToken());
            post.setHeader("Accept", "application/json");

            List<NameValuePair> parameters = new ArrayList<NameValuePair>(1);
            parameters.add(new BasicNameValuePair("code", code));

            try {
                post.setEntity(new UrlEncodedFormEntity(parameters));
                HttpResponse response = httpClient.execute(post);

                HttpEntity resp = response.getEntity();
                String status = String.valueOf(response.getStatusLine().getStatusCode());

                String data = EntityUtils.toString(resp);

                String[] results = null; // promocode type & value
                // Any status other than 201, including 200, is reported as an invalid code.
                if (status.equals("201")) {
                    try {
                        // results[0] holds the promo type and results[1] its value: an expiry
                        // timestamp for subscriptions or an issue id for issues.
                        results = JSON.getPromoCode(data);
                        Log.e("PROMO", "Type: " + results[0] + ", " + results[1]);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (results != null) {
                        if (results[0].equals("subscription")) {
                            // Set before the date is parsed, so a subscription is recorded even
                            // when the expiry text cannot be parsed.
                            Variables.hasSubscription = true;
                            
                            // parse subscription date
                            SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                            // The pattern expects a numeric zone offset; text that does not match
                            // falls into the catch and yields the generic "accepted" message
                            // instead of a date.
                            Date d;
                            try {
                                d = dformat.parse(results[1]);
                                message = "Subscription valid till: " + DateFormat.getDateFormat(context).format(d) + " " + DateFormat.getTimeFormat(context).format(d);
                            } catch (ParseException e) {
                                message = "Subscription code accepted.";
                                e.printStackTrace();
                            }
                        } else if (results[0].equals("issue")) {
                            // Looks up the redeemed issue's title by id in the locally held list;
                            // the first match wins.
                            for (Issue issue : Variables.getIssues(false)) {
                                if (issue.id.equals(results[1])) {
                                    message = "Issue: " + issue.title + " accepted.";
                                    break;
                                }
                            }
                            // An empty message here means no local issue matched the id, so a
                            // generic acceptance is shown.
                            if (message.equals("")) {
                                message = "Promo code accepted.";
                            }
                        }
                    }
                } else {
                    Log.e("PROMO", "Promocode is invalid.");
                    message = "Promocode is invalid.";
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Catches every path that produced no message: a network or encoding exception, a JSON
            // parse failure leaving results null, or a 201 with a type other than subscription or
            // issue.
            if (message.equals("")) {
                message = "Promocode could not be redeemed. Please try again.";
            }

            // refresh issue list via API
            try {
                // Runs even when redemption failed; errors are only printed and do not change the
                // returned message.
                Variables.setIssues(JSON.getIssues(ObroViaApi.getStoreIssues()));
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return message;
        }

        /**
         * The raw AsyncTask calls this Object version on the UI thread; it forwards to the String
         * overload below, which does the work.
         */
        @Override
        protected void onPostExecute(Object o) {
            this.onPostExecute((String) o);
        }

        /**
         * Dismisses the wait dialog, shows the message as a long toast, then asks the shared
         * callback to refresh its list.
         */
        protected void onPostExecute(String o) {

            // dismiss dialog
            if (dialog != null) {
                dialog.dismiss();
            }

            // display result in toast
            CustomToast.makeText(context, o, Toast.LENGTH_LONG).show();

            // update list
            if (ObroViaApi.callback != null) {
                ObroViaApi.callback.updateUI();
            }
            
            super.onPostExecute(o);
        }

        @Override
        protected void onPreExecute() {
            // build pop-up dialog
            dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            // Applies the app's dialog animation to the translucent, title-less window before it
            // is shown.
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;

            // dialog UI
            dialog.setContentView(R.layout.dialog_wait_layout);
            LinearLayout sideView = (LinearLayout) dialog.findViewById(R.id.sideView);
            LinearLayout dialogTitleBar = (LinearLayout) sideView.findViewById(R.id.dialogTitleLayout);
            LinearLayout dialogContent = (LinearLayout) sideView.findViewById(R.id.dialogContentLayout);
            ((TextView) dialogTitleBar.findViewById(R.id.dialogTitle)).setText(R.string.please_wait);
            ((TextView) dialogContent.findViewById(R.id.dialogText)).setText("");

            // Non-cancelable, so the user cannot dismiss it by tapping outside or pressing back;
            // only onPostExecute closes it.
            dialog.setCancelable(false);
            dialog.show();

            super.onPreExecute();
        }

    }

    /**
     * This asynchronous task will try to buy single issue via API
     * 
     * 
     */
    public static class buyIssue extends AsyncTask {
        Context  context;

        /**
         * Expects a receipt string as the first argument and posts it to the customer issues
         * endpoint. Returns the response body whatever the status code, which is only logged, or
         * null if the request throws.
         */
        @Override
        protected String doInBackground(Object... s) {
            String status = "";

            // send code to API
            HttpClient httpClient = ObroViaApi.createHttpClient();
            HttpPost post = new HttpPost(ObroViaApi.absoluteUrl("/app/1.1/customer/issues"));
            post.setHeader("Authorization", "WSSE profile=\"CustomerToken\"");
            post.setHeader("X-WSSE", Variables.getCustomerToken());
            post.setHeader("Accept", "application/json");

            List<NameValuePair> parameters = new ArrayList<NameValuePair>(1);
            parameters.add(new BasicNameValuePair("receipt", (String) s[0]));

            try {
                post.setEntity(new UrlEncodedFormEntity(parameters));
                HttpResponse response = httpClient.execute(post);

                HttpEntity resp = response.getEntity();
                status = String.valueOf(response.getStatusLine().getStatusCode());
                Log.i(ObroViaApi.TAG, status);

                String data = EntityUtils.toString(resp);
                Log.i(ObroViaApi.TAG, data);

                return data;

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            this.onPostExecute((String) o);
        }

        /**
         * Runs on the UI thread, as AsyncTask.execute requires. A non-null body, whatever its
         * status, starts a restorePurchases pass built from all stored purchases.
         */
        protected void onPostExecute(String s) {
            // update issue list
            if (s != null) {
                try {
                    restorePurchases task = new restorePurchases();
                    // The boolean tells createReceipt whether the stored store type is the Amazon
                    // one; the context goes in second place so restorePurchases can show its
                    // toast.
                    task.execute(JSON.createReceipt(Variables.purchases, Variables.storeType.equals("amazon_appstore")), context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            super.onPostExecute(s);
        }
    }

    public static class buySubscription extends AsyncTask<String, Void, String> {

        // register subscription for given product
        @Override
        protected String doInBackground(String... params) {
            // Only the first parameter, the purchase receipt, is sent; any extra parameters are
            // ignored.
            String receipt = params[0];
            HttpClient httpClient = ObroViaApi.createHttpClient();
            HttpPost post = new HttpPost(ObroViaApi.absoluteUrl("/app/1.1/customer/subscriptions"));
            post.setHeader("Authorization", "WSSE profile=\"CustomerToken\"");
            post.setHeader("X-WSSE", Variables.getCustomerToken());
            post.setHeader("Accept", "application/json");
            String data = null;

            List<NameValuePair> parameters = new ArrayList<NameValuePair>(1);
            parameters.add(new BasicNameValuePair("receipt", receipt));

            try {
                post.setEntity(new UrlEncodedFormEntity(parameters));
                HttpResponse response = httpClient.execute(post);
                HttpEntity resp = response.getEntity();

                Log.i("API", String.valueOf(response.getStatusLine().getStatusCode()));

                data = EntityUtils.toString(resp);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A null here means an exception happened before the body was read; null is then
            // returned unchanged.
            if (data != null) {
                Log.i("API", data);
            }
            return data;
        }

    }

    /**
     * This asynchronous task will try to restore purchases via API
     * 
     * 
     */
    public static class restorePurchases extends AsyncTask {
        /**
         * Assigned afresh at the start of each doInBackground from the optional second argument; a
         * null value suppresses the success toast.
         */
        Context  context;

        // send in-app receipts, then copy purchase state from the store issue list
        @Override
        protected String doInBackground(Object... s) {
            // get context if passed via parameter
            if (s.length > 1) {
                context = (Context) s[1];
            } else {
                context = null;
            }

            String data = null;

            HttpClient httpClient = ObroViaApi.createHttpClient();
            HttpPost post = new HttpPost(ObroViaApi.absoluteUrl("/app/1.1/customer/inapps"));
            post.setHeader("Authorization", "WSSE profile=\"CustomerToken\"");
            post.setHeader("X-WSSE", Variables.getCustomerToken());
            post.setHeader("Accept", "application/json");

            List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);
            // The receipts field carries the receipt text built by JSON.createReceipt from the
            // stored purchases.
            parameters.add(new BasicNameValuePair("receipts", (String) s[0]));

            Log.i("API.restorePurchases", s[0].toString());

            try {
                post.setEntity(new UrlEncodedFormEntity(parameters));
                HttpResponse response = httpClient.execute(post);

                HttpEntity resp = response.getEntity();

                Log.i("API.restorePurchases", String.valueOf(response.getStatusLine().getStatusCode()));

                data = EntityUtils.toString(resp);
                Log.i("API.restorePurchases", data);

                // mark issues as purchased
                String list = ObroViaApi.getStoreIssues();
                Issue[] remote_issues = JSON.getIssues(list);
                Issue[] local_issues = Variables.getIssues(true);

                // Copies by position, so it relies on the remote and local arrays listing the same
                // issues in the same order, with the remote array at least as long as the local
                // one.
                for (int i = 0; i < local_issues.length; i++) {
                    local_issues[i].has_bought = remote_issues[i].has_bought;
                }

                // Writes the updated local array back so later reads see the restored flags.
                Variables.setIssues(local_issues);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                data = null;
            } catch (IOException e) {
                e.printStackTrace();
                data = null;
            } catch (JSONException e) {
                e.printStackTrace();
                data = null;
            }

            return data;
        }

        @Override
        protected void onPostExecute(Object o) {
            this.onPostExecute((String) o);
        }

        /**
         * The toast needs both a result and a context, but the callback is notified even after a
         * failure so the list always redraws.
         */
        protected void onPostExecute(String s) {

            // display result in toast, if any
            if (s != null && context != null) {
                CustomToast.makeText(context, context.getString(R.string.purchases_restored), Toast.LENGTH_LONG).show();
                Log.i("API.restorePurchases", "Purchases successfully restored..");
            }

            // update list
            if (ObroViaApi.callback != null) {
                ObroViaApi.callback.updateUI();
            }

            super.onPostExecute(s);
        }
    }

}
