/*
 * Stand-in for Google Play's in-app billing service (the Play Store app's side of
 * IInAppBillingService, API v3), which no device here has. It knows the store's products and their
 * prices from products.json beside it, owns nothing at first, and answers unpaid: its purchase
 * screen (PurchaseActivity) ends as cancelled by the user unless a test has called
 * approveNextPurchase(). Approved purchases are owned from then on, as on the device's account.
 *
 * The device's part under Robolectric (install, and running the purchase screen the app started)
 * goes through Robolectric's shadows; Robolectric is a test library, so it is reached by reflection.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingService extends IInAppBillingService.Stub {
    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final ComponentName COMPONENT = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");

    static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5, ITEM_ALREADY_OWNED = 7;

    static BillingService current;
    static boolean approveNext;
    int requests;

    final Context context;
    final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
    // purchase data (Google Play's purchase JSON) of what the account owns, by product id
    final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();

    BillingService(Context context) {
        this.context = context;
        try (InputStream in = BillingService.class.getResourceAsStream("products.json")) {
            JSONArray list = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < list.length(); i++) {
                products.put(list.getJSONObject(i).getString("productId"), list.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("products.json unreadable", e);
        }
    }

    /**
     * Puts Google Play's billing service on the Robolectric device of this application: the package
     * manager resolves its bind intent, and binding it gives this service. On the same application
     * (an app restart) the service and what it owns are kept.
     */
    public static BillingService install(Application app) {
        if (current == null || current.context != app) {
            current = new BillingService(app);
            approveNext = false;
        }
        try {
            Object pm = shadow(app.getPackageManager());
            call(pm, "addServiceIfNotPresent", COMPONENT);
            call(pm, "addIntentFilterForService", COMPONENT, new IntentFilter(ACTION_BIND));
            Intent bind = new Intent(ACTION_BIND).setPackage(COMPONENT.getPackageName());
            call(shadow(app), "setComponentNameAndServiceForBindServiceForIntent", bind, COMPONENT, current);
        } catch (Exception e) {
            throw new IllegalStateException("cannot install the billing service on the device", e);
        }
        return current;
    }

    // the user will pay for the next purchase (once)
    public static void approveNextPurchase() {
        approveNext = true;
    }

    /**
     * Runs the purchase screen that the app started (the intent the device recorded) and hands its
     * result to the activity that asked for it, as Android does for startIntentSenderForResult.
     */
    public static void runPurchaseScreen(Intent screen, Activity caller) {
        try {
            Object controller = call(Class.forName("org.robolectric.Robolectric"), "buildActivity", PurchaseActivity.class, screen);
            Activity shown = (Activity) call(call(controller, "create"), "get");
            Object request = call(shadow(caller), "getLastIntentSenderRequest");
            int requestCode = request.getClass().getField("requestCode").getInt(request);
            Object result = shadow(shown);
            call(shadow(caller), "callOnActivityResult", requestCode, call(result, "getResultCode"), call(result, "getResultIntent"));
        } catch (Exception e) {
            throw new IllegalStateException("cannot run the purchase screen", e);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        if (apiVersion < 3) {
            return BILLING_UNAVAILABLE;
        }
        return type.equals("inapp") || type.equals("subs") ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            answer.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus) {
            JSONObject product = products.get(sku);
            if (product != null && product.optString("type").equals(type)) {
                details.add(product.toString());
            }
        }
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (JSONObject purchase : owned.values()) {
            String sku = purchase.optString("productId");
            if (purchase.optString("packageName").equals(packageName) && products.get(sku).optString("type").equals(type)) {
                skus.add(sku);
                data.add(purchase.toString());
                signatures.add("");
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        JSONObject product = products.get(sku);
        if (product == null || !product.optString("type").equals(type)) {
            answer.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
            return answer;
        }
        if (owned.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
            return answer;
        }
        Intent screen = new Intent().setClassName(COMPONENT.getPackageName(), PurchaseActivity.class.getName())
                .putExtra("packageName", packageName)
                .putExtra("productId", sku)
                .putExtra("developerPayload", developerPayload)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, ++requests, screen, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    // the purchase screen's end: the user paid (when a test approved it) or cancelled
    synchronized JSONObject answer(String packageName, String sku, String developerPayload) throws JSONException {
        if (!approveNext || owned.containsKey(sku)) {
            return null;
        }
        approveNext = false;
        JSONObject purchase = new JSONObject()
                .put("orderId", "GPA." + (1000 + owned.size()))
                .put("packageName", packageName)
                .put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", developerPayload)
                .put("purchaseToken", UUID.randomUUID().toString());
        owned.put(sku, purchase);
        return purchase;
    }

    static Object shadow(Object o) throws Exception {
        return call(Class.forName("org.robolectric.shadow.api.Shadow"), "extract", o);
    }

    // a public method by name and number of arguments, on an object or a class's statics
    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                return m.invoke(target instanceof Class ? null : target, args);
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }
}
