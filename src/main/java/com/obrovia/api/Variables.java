/*
 * Global state kept in public static fields with no locking. Most fields start at neutral defaults
 * (false, "", 0, empty arrays, a blank Store) so reads before loading never meet null. The
 * database helpers, billing objects, preferences, intentUri and subscriptions stay null until
 * assigned. Issues and news sit behind accessors that hand out and swap whole arrays.
 */
package com.obrovia.api;

import android.content.SharedPreferences;
import android.net.Uri;

import com.obrovia.billing.IabHelper;
import com.obrovia.billing.Inventory;
import com.obrovia.billing.Purchase;
import com.obrovia.database.DatabaseStorageHelper;
import com.obrovia.database.IssuesStorageHelper;

import java.util.List;

/**
 * The app's shared state.
 */
public class Variables {
    public static boolean ONLINE = false;
    public static boolean IS_TABLET = false;
    public static boolean IS_LANDSCAPE = false;
    public static boolean OBROVIA_LOUNGE = false;
    public static boolean HAS_BLE = false;
    public static boolean IN_APP_BILLING = false;
    public static boolean isDebuggable = false;

    public static String PACKAGE_NAME = "";
    public static String DEVICE_ID = "";
    // the store's WSSE secret (placeholder, the API server is configured with the same)
    public static String STORE_SECRET = "YOUR_STORE_SECRET";

    public static Uri intentUri;
    public static String userName = "";
    public static String storeType = "";
    public static SharedPreferences preferences;
    /**
     * Offset of the server's clock from the local one in milliseconds, in the form
     * Time.getTimeDiff returns and Time.getAdjustedTime takes, where 0 leaves local time
     * unchanged.
     */
    public static long timeDiff = 0;

    public static boolean hasSubscription = false;
    public static boolean sub_available = false;
    public static Subscription[] subscriptions;
    /**
     * Starts as a blank Store, so SocialApi can build its links before store data arrives, using
     * the id "0".
     */
    public static Store store = new Store();
    public static int showMode = 0;

    public static DatabaseStorageHelper db;
    public static IssuesStorageHelper dbIssues;
    public static IssueDownload[] issueDownload = new IssueDownload[0];

    public static IabHelper mHelper;
    public static Inventory inventory;
    public static List<Purchase> purchases;

    private static Issue[] issues = new Issue[0];
    private static News[] news = new News[0];

    // the live array: callers change the issues they get and hand them back
    public static Issue[] getIssues(boolean modify) {
        return issues;
    }

    /**
     * Swaps only the reference, so an array fetched earlier keeps its old contents.
     */
    public static void setIssues(Issue[] newIssues) {
        issues = newIssues;
    }

    public static News[] getNews() {
        return news;
    }

    public static void setNews(News[] newNews) {
        news = newNews;
    }

    // WSSE CustomerToken: the customer's secret is the identity it was created with
    public static String getCustomerToken() {
        // Passes the user name and device id, both empty strings until set, to
        // ObroViaApi.generateToken under the CustomerToken label.
        return ObroViaApi.generateToken("CustomerToken", userName, DEVICE_ID);
    }
}
