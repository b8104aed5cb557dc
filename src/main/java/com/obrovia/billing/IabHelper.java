/*
 * Drives Google Play's billing service in a fixed order. startSetup binds the service, and once it
 * connects it checks in-app and subscription support. Queries and purchases work only after that,
 * since checkSetupDone throws before it. queryInventoryAsync fills an Inventory on a background
 * thread and records subscription product ids in mSubscriptionSkus, which launchPurchaseFlow reads
 * to pick an item type before opening the purchase screen. The activity must hand that screen's
 * result to handleActivityResult. mAsyncInProgress allows one query or purchase at a time, and
 * dispose unbinds the service and resets the setup state.
 */
package com.obrovia.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app billing through Google Play's billing service (API v3): binds the service, checks
 * billing support, queries owned purchases and product prices, and runs the purchase flow.
 */
public class IabHelper {
    public static final String TAG = "IabHelper";

    // Google Play's response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // the helper's own codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * The helper's codes are negative, so they can't clash with Google Play's codes 0 to 8, and
     * getResponseDesc can tell them apart.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    // keys of the service's bundles and of the purchase result
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * getPurchases returns this key while more pages follow, and queryPurchases sends it back to
     * fetch the next page.
     */
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Sent with every call to the service; if in-app billing isn't supported at this version,
     * setup fails.
     */
    static final int API_VERSION = 3;

    Context mContext;
    /**
     * Set only once the service connects; the queries call it directly, so they must not run
     * before setup has finished.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * True only after in-app support was confirmed and neither check threw; checkSetupDone and the
     * inventory callback both rely on it.
     */
    boolean mSetupDone = false;
    /**
     * When false, inventory queries skip subscriptions entirely.
     */
    boolean mSubscriptionsSupported = false;
    /**
     * Set by flagStartAsync and cleared by flagEndAsync, so a second query or purchase started
     * before the first ends throws.
     */
    boolean mAsyncInProgress = false;
    /**
     * Only names the running operation in the exception message.
     */
    String mAsyncOperation = "";

    // products the store sells as subscriptions, learnt from the inventory query (on its own thread) or a purchase
    Set<String> mSubscriptionSkus = Collections.synchronizedSet(new HashSet<String>());

    /**
     * handleActivityResult ignores any result whose request code differs from this one.
     */
    int mRequestCode;
    /**
     * Passed as the item type of the Purchase built from the purchase screen's result.
     */
    String mPurchasingItemType;
    /**
     * Non-null only while a purchase screen is pending; handleActivityResult and the send-intent
     * failure path clear it.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * inv is null whenever result is not a success.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * info is null unless result is a success.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx) {
        // Keeps the application context, so an activity passed in is not held by the helper.
        mContext = ctx.getApplicationContext();
    }

    /**
     * The outcome always arrives through listener: right away if the service can't be found or
     * bound, otherwise from onServiceConnected. Calling it after a successful setup throws.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                String packageName = mContext.getPackageName();
                try {
                    // Setup stops here with the service's own code if in-app billing is
                    // unsupported, and mSetupDone stays false.
                    int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is optional: a non-OK answer only clears
                    // mSubscriptionsSupported, and setup still succeeds.
                    response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS);
                    mSubscriptionsSupported = response == BILLING_RESPONSE_RESULT_OK;
                    mSetupDone = true;
                } catch (RemoteException e) {
                    // A RemoteException from either check fails setup before mSetupDone is set, so
                    // the helper stays unusable.
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is dropped; the connection itself stays registered
                // until dispose unbinds it.
                mService = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Pinning the package means only the Play Store's billing service is bound.
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        // bindService is tried only when some service answers the intent; if none does, or binding
        // fails, BILLING_UNAVAILABLE is reported at once.
        if (services == null || services.isEmpty() || !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // Cleared so that dispose won't try to unbind a connection that was never bound.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * After this the helper counts as not set up, so startSetup may run again, and an inventory
     * query still running will not call its listener.
     */
    public void dispose() {
        mSetupDone = false;
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Throws rather than returning false, so the return value is always true; operation only names
     * the call in the message.
     */
    public boolean checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
        return true;
    }

    void flagStartAsync(String operation) {
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    /**
     * Runs queryInventory off the main thread and calls listener back on it. The async flag is
     * cleared before the listener runs, so the listener may start another operation. moreSkus
     * lists the products whose prices are wanted; null or empty skips the price queries.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new AsyncTask<Void, Void, IabResult>() {
            Inventory inv = new Inventory();

            @Override
            protected IabResult doInBackground(Void... params) {
                return queryInventory(inv, querySkuDetails, moreSkus);
            }

            @Override
            protected void onPostExecute(IabResult result) {
                flagEndAsync();
                // After dispose the listener is not called at all.
                if (mSetupDone) {
                    listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
                }
            }
        }.execute();
    }

    /**
     * Fills inv in this order: in-app purchases, in-app prices, then subscription purchases and
     * prices if supported. The first non-OK code skips the rest and is returned, and the same
     * moreSkus list is sent for both item types.
     */
    IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> moreSkus) {
        try {
            int r = queryPurchases(inv, ITEM_TYPE_INAPP);
            if (r == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                r = querySkuDetails(inv, ITEM_TYPE_INAPP, moreSkus);
            }
            if (r == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
                r = queryPurchases(inv, ITEM_TYPE_SUBS);
                if (r == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                    r = querySkuDetails(inv, ITEM_TYPE_SUBS, moreSkus);
                }
            }
            if (r != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(r, "Error refreshing inventory.");
            }
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
    }

    // the owned purchases of one item type, page by page
    int queryPurchases(Inventory inv, String itemType) throws RemoteException, JSONException {
        // The first page is asked for with a null token; each answer's token fetches the next
        // page, and an empty or missing token ends the loop.
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
            int response = owned.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // Purchases added from earlier pages stay in inv when a later page fails.
                return response;
            }
            ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            if (data == null || signatures == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            // Data and signatures are paired by index. A data string that isn't valid JSON throws
            // JSONException, which fails the whole query.
            for (int i = 0; i < data.size(); i++) {
                // Purchases are keyed by sku, so a later one for the same product replaces an
                // earlier one.
                inv.addPurchase(new Purchase(itemType, data.get(i), signatures.get(i)));
            }
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    // the prices of the products of one item type
    int querySkuDetails(Inventory inv, String itemType, List<String> skus) throws RemoteException, JSONException {
        if (skus == null || skus.isEmpty()) {
            // Nothing asked counts as success.
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle query = new Bundle();
        // The list is copied into an ArrayList because that is the only list type a Bundle stores.
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus));
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
        int response = details.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        ArrayList<String> list = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        if (list == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        for (String json : list) {
            JSONObject o = new JSONObject(json);
            // getString throws JSONException if productId or price is missing, which fails the
            // whole query.
            inv.addPrice(o.getString("productId"), o.getString("price"));
            if (itemType.equals(ITEM_TYPE_SUBS)) {
                // Only the subscription query adds to this set, and launchPurchaseFlow uses it to
                // choose the item type.
                mSubscriptionSkus.add(o.getString("productId"));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Every outcome reaches listener: failures before the screen opens are reported at once, and
     * the screen's answer comes through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        checkSetupDone("launchPurchaseFlow");
        try {
            // a product that no inventory query has listed yet: ask the service whether it is a subscription
            if (mSubscriptionsSupported && !mSubscriptionSkus.contains(sku)) {
                // Runs on the caller's thread and waits for the service. The prices in the
                // throwaway Inventory are discarded, and only its effect on mSubscriptionSkus
                // matters.
                querySkuDetails(new Inventory(), ITEM_TYPE_SUBS, Collections.singletonList(sku));
            }
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
            return;
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while starting purchase flow"), null);
            return;
        }
        // A product the subscription query listed is bought as subs; any other product is bought
        // as inapp.
        String itemType = mSubscriptionSkus.contains(sku) ? ITEM_TYPE_SUBS : ITEM_TYPE_INAPP;
        if (itemType.equals(ITEM_TYPE_SUBS) && !mSubscriptionsSupported) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
            return;
        }
        // Set only after the early returns above, which report without touching the flag; each
        // failure caught below clears it again.
        flagStartAsync("launchPurchaseFlow");
        try {
            // The empty string is the developer payload sent with the request.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, "");
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored before the screen starts, so handleActivityResult can match the result to
            // this purchase.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            // Cleared because no result will arrive for a screen that never opened.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    // the purchase screen's answer, handed on by the activity's onActivityResult
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for results that aren't for the pending purchase, so the activity can
        // handle them itself; otherwise it returns true after calling the listener once.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is taken and cleared, and the async flag ended, before any callback. The
        // listener may then start a new purchase, and a second delivery of the same result returns
        // false.
        mPurchaseListener = null;
        flagEndAsync();

        // Cancellation is checked first, whatever the intent holds.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE is read as OK.
        int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // RESULT_OK with code 0 is success. RESULT_OK with another code reports that code, e.g. 7
        // for an item already owned. Any other result code is reported as an unknown response.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData"), null);
                return true;
            }
            try {
                // The signature is stored as given, null included.
                Purchase purchase = new Purchase(mPurchasingItemType, purchaseData, signature);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse purchase data.", e);
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Gives text for any code, e.g. 7 gives "Item Already Owned" and an unlisted 42 gives "Unknown
     * response 42"; IabResult appends this text to its messages.
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "User Canceled";
            case BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE: return "Service Unavailable";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "Billing Unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "Item unavailable";
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "Developer Error";
            case BILLING_RESPONSE_RESULT_ERROR: return "Error";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "Item Already Owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "Item not owned";
            case IABHELPER_REMOTE_EXCEPTION: return "Remote exception during initialization";
            case IABHELPER_BAD_RESPONSE: return "Bad response received";
            case IABHELPER_SEND_INTENT_FAILED: return "Send intent failed";
            case IABHELPER_USER_CANCELLED: return "User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "Unknown purchase response";
            case IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE: return "Subscriptions not available";
            default: return "Unknown response " + code;
        }
    }
}
