/*
 * Tests the API client against the local ObroViaServer from AppTestSupport. Most tests first
 * create a server customer for a fresh install with customer(). They then call ObroViaApi methods,
 * which return JSON text, and parse it with the JSON helpers, asserting on the parsed fields. One
 * test feeds hand-written JSON to the parsers without the server. Promo codes go through the app's
 * AsyncTask and are awaited. The tests share state through the statics in Variables, such as
 * DEVICE_ID, userName and STORE_SECRET.
 */
package com.obrovia.api;

import static org.junit.Assert.*;

import android.app.Activity;

import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.obrovia.AppTestSupport;
import com.obrovia.billing.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    /**
     * Prefix of the catalogue's product ids. Issues and subscriptions append their own suffix,
     * e.g. PID + "issue102".
     */
    private static final String PID = "com.presspadapp.mobileacademyforteachers.";

    // a new customer of the server, created as ActivityMain creates it
    private static void customer(String androidId) throws Exception {
        // freshInstall derives DEVICE_ID from this ANDROID_ID. The new customer's username is then
        // kept in Variables.userName, as the app keeps it.
        AppTestSupport.freshInstall(androidId);
        Variables.userName = JSON.getElement(JSON.getElement(
                ObroViaApi.createUser(Variables.DEVICE_ID, "google_play"), "customer"), "username");
    }

    @Test
    public void serverTakesOnlyTokensWithTheRightSecret() throws Exception {
        customer("api-wsse");
        assertEquals("Mobile Academy for Teachers", JSON.getStore(ObroViaApi.getStore()).name);
        assertEquals(3, JSON.getIssues(ObroViaApi.getStoreIssues()).length);
        // With a different secret, the store answer parses to null. The finally block restores the
        // value the other tests use, even when the assert fails.
        Variables.STORE_SECRET = "wrong";
        try {
            assertNull(JSON.getStore(ObroViaApi.getStore()));
        } finally {
            Variables.STORE_SECRET = "YOUR_STORE_SECRET";
        }
        // The server made no customer for this id, so its answer does not parse as issues. fail()
        // is reached only if parsing succeeds. DEVICE_ID is not restored here: the next
        // freshInstall recomputes it.
        Variables.DEVICE_ID = "another device";
        try {
            JSON.getIssues(ObroViaApi.getStoreIssues());
            fail();
        } catch (JSONException refused) {
        }
    }

    @Test
    public void readersTakeTheServersCatalogue() throws Exception {
        customer("api-readers");
        Issue[] issues = JSON.getIssues(ObroViaApi.getStoreIssues());
        Issue may = issues[0];
        // Joining fields with "|" compares them in one assertion, so a failure shows every field
        // at once.
        assertEquals("103|Mobile Academy - May 2024|" + PID + "issue103|2024-05-01T00:00:00+0000|" + AppTestSupport.server().url() + "/covers/103/medium.png",
                may.id + "|" + may.title + "|" + may.product_id + "|" + may.published_at + "|" + may.medium_cover_url);
        assertTrue(may.has_demo && may.is_hot && !may.is_free && !may.has_bought);
        // The third issue is the free one with no demo, at position 2.
        assertTrue(issues[2].is_free && !issues[2].has_demo && issues[2].pos == 2);
        News[] news = JSON.getNews(ObroViaApi.getPanel());
        assertEquals(3, news.length);
        assertEquals("twitter 900000000000000002 2024-04-03T12:00:00+0000",
                news[1].type + " " + news[1].id + " " + news[1].date);
        Store store = JSON.getStore(ObroViaApi.getStore());
        assertEquals("mobileacademyforteachers 1250 mobileacademy 842",
                store.facebook_id + " " + store.facebook_likes + " " + store.twitter_id + " " + store.twitter_followers);
        assertTrue(store.is_active && store.promo_codes_enabled && store.reading_zone_active);
        assertFalse(store.ads_enabled || store.rich_content_enabled);
        Subscription[] subs = JSON.getSubscriptions(ObroViaApi.getSubscriptions());
        assertEquals("2 6 " + PID + "sub.year", subs.length + " " + subs[1].period + " " + subs[1].product_id);
        // A new customer has no subscription yet.
        assertFalse(JSON.getCustomerSubscriptions(ObroViaApi.getCustomerSubscriptions()));
    }

    @Test
    public void panelsStoreAndNotificationsOfEachKind() throws Exception {
        assertEquals("empty ", text(JSON.getNews("{type:'empty'}")[0]));
        // The parser takes unquoted keys and single quotes, and turns "&amp;" into "&".
        assertEquals("static A & B", text(JSON.getNews("{type:'static',data:{text:'A &amp; B'}}")[0]));
        String item = "{id:'7',created_at:'2015',text:'x &amp; y',url:'http://n/7'}";
        // Two feed items give two News entries; fb[1] is the second.
        News[] fb = JSON.getNews("{type:'facebook',data:{feed:[" + item + "," + item + "]}}");
        assertEquals("facebook x & y 7 http://n/7", text(fb[1]) + " " + fb[1].id + " " + fb[1].url);
        assertEquals("twitter x & y", text(JSON.getNews("{type:'twitter',data:{tweets:[" + item + "]}}")[0]));
        Store bare = JSON.getStore("{store:{name:'S',is_active:true,ads_enabled:true,promo_codes_enabled:false,"
                + "rich_content_enabled:false,reading_zone_active:false}}");
        // A store without social fields gets 0 for the ids and counts.
        assertEquals("S true 0 0 0 0", bare.name + " " + bare.ads_enabled + " " + bare.facebook_id + " "
                + bare.facebook_likes + " " + bare.twitter_id + " " + bare.twitter_followers);
        Notification n = JSON.getNotification("{text:'New',image:'i.png',button:'Open',action:'openUrl',url:'http://u'}");
        assertEquals("New i.png Open http://u", n.text + " " + n.image + " " + n.button + " " + n.url);
        // With action "none" and no url, the url comes back as an empty string.
        assertEquals("", JSON.getNotification("{text:'t',image:'',button:'OK',action:'none'}").url);
    }

    private static String text(News n) {
        return n.type + " " + n.text;
    }

    /**
     * get() blocks for up to 20 s while the task's background work runs on AppTestSupport's
     * executor. settle() then runs the main-thread part that follows.
     */
    private static String redeem(Activity activity, String code) throws Exception {
        ObroViaApi.RedeemPromocode task = new ObroViaApi.RedeemPromocode(activity);
        task.execute(code);
        String result = (String) task.get(20, TimeUnit.SECONDS);
        AppTestSupport.settle();
        return result;
    }

    @Test
    public void promoCodesOfBothKindsAndAnInvalidOne() throws Exception {
        customer("api-promo");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("Promocode is invalid.", redeem(activity, "NO-SUCH-CODE"));
        assertEquals("Issue: Mobile Academy - April 2024 accepted.", redeem(activity, "APRIL102"));
        // The issue code marks only issue 102, at index 1. The subscription code below also marks
        // index 0.
        assertTrue(Variables.getIssues(false)[1].has_bought && !Variables.getIssues(false)[0].has_bought);
        assertTrue(redeem(activity, "TEACHMONTH").startsWith("Subscription valid till: "));
        assertTrue(Variables.hasSubscription && Variables.getIssues(false)[0].has_bought);
        assertTrue(JSON.getCustomerSubscriptions(ObroViaApi.getCustomerSubscriptions()));
    }

    @Test
    public void receiptsOfGooglePlayAndAmazon() throws Exception {
        customer("api-receipts");
        Purchase play = new Purchase("inapp", "{orderId:'GPA.1',packageName:'p',productId:'" + PID + "issue102',"
                + "purchaseTime:1400000000000,purchaseState:0,purchaseToken:'tok'}", "sig");
        // The null entry is skipped, so the array holds only the one Play purchase.
        JSONArray list = new JSONArray(JSON.createReceipt(Arrays.asList(null, play), false));
        JSONObject r = list.getJSONObject(0);
        assertEquals(1, list.length());
        assertEquals("GPA.1 p " + PID + "issue102 1400000000000 0 tok inapp", r.getString("orderId") + " "
                + r.getString("packageName") + " " + r.getString("productId") + " " + r.getLong("purchaseTime") + " "
                + r.getInt("purchaseState") + " " + r.getString("purchaseToken") + " " + r.getString("type"));
        // An empty list gives an empty string rather than "[]".
        assertEquals("", JSON.createReceipt(new ArrayList<Purchase>(), false));
        // Sending the receipt makes the server record issue 102 as bought for this customer.
        ObroViaApi.getCustomerIssues(JSON.createReceipt(play, false));
        assertTrue(JSON.getIssues(ObroViaApi.getStoreIssues())[1].has_bought);

        Receipt amazon = new ReceiptBuilder().setReceiptId("amz-1").setSku(PID + "issue103")
                .setProductType(ProductType.ENTITLED).build();
        // The Amazon user id is passed separately and ends up in the receipt. An ENTITLED product
        // is typed "inapp".
        JSONObject a = new JSONObject(JSON.createReceipt(amazon, "amzUser"));
        assertEquals(PID + "issue103 amzUser amz-1 inapp", a.getString("productId") + " " + a.getString("userId")
                + " " + a.getString("receiptId") + " " + a.getString("type"));
        Receipt sub = new ReceiptBuilder().setReceiptId("amz-2").setSku(PID + "sub.month")
                .setProductType(ProductType.SUBSCRIPTION).setPurchaseDate(new java.util.Date()).build();
        // In the list form with true, the subscription receipt comes out typed "subs".
        JSONObject s = new JSONArray(JSON.createReceipt(Arrays.asList(new Purchase(sub, "amzUser")), true)).getJSONObject(0);
        assertEquals(PID + "sub.month amzUser amz-2 subs", s.getString("productId") + " " + s.getString("userId")
                + " " + s.getString("receiptId") + " " + s.getString("type"));
    }
}
