/*
 * Runs the app's purchase paths end to end. start() makes a fresh install with a chosen store
 * type, installs BillingService and starts the app. cover() finds issue 102's row holder, and
 * buy() taps Buy, answers the Play purchase screen and settles. Results are checked against the
 * server through bought() or the customer's subscriptions. In these tests, a buy without
 * BillingService.approveNextPurchase() first leaves nothing bought. The Amazon test feeds built
 * SDK responses straight to the activity's purchasingListener.
 */
package com.obrovia.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.internal.model.ProductDataResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.android.vending.billing.BillingService;
import com.obrovia.AppTestSupport;
import com.obrovia.api.Issue;
import com.obrovia.api.JSON;
import com.obrovia.api.ObroViaApi;
import com.obrovia.api.Variables;
import com.obrovia.ui.ActivityMain;
import com.obrovia.ui.HolderCoverView;
import com.presspadapp.mobileacademyforteachers.R;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    static final String ISSUE = "com.presspadapp.mobileacademyforteachers.issue102";
    static final String MONTH = "com.presspadapp.mobileacademyforteachers.sub.month";
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * storeType is set after freshInstall, because restart() resets it to "google_play". Billing
     * is installed before startApp so that the start-up finds it.
     */
    ActivityMain start(String androidId, String storeType) {
        AppTestSupport.freshInstall(androidId);
        Variables.storeType = storeType;
        BillingService.install(app);
        return AppTestSupport.startApp();
    }

    // the cover row of issue 102 on screen
    static HolderCoverView cover(View view) {
        // Depth-first search on view tags. The first holder for issue id "102" wins, and null
        // means no such row is on screen.
        if (view.getTag() instanceof HolderCoverView && ((HolderCoverView) view.getTag()).issue.id.equals("102")) {
            return (HolderCoverView) view.getTag();
        }
        // The instanceof test in the loop condition stops at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            HolderCoverView h = cover(((ViewGroup) view).getChildAt(i));
            if (h != null) {
                return h;
            }
        }
        return null;
    }

    // what the server says of the customer's issue
    static boolean bought(String issueId) throws Exception {
        // Asks the server each time, not the app's own state. An id missing from the catalogue
        // counts as not bought.
        for (Issue i : JSON.getIssues(ObroViaApi.getStoreIssues())) {
            if (i.id.equals(issueId)) {
                return i.has_bought;
            }
        }
        return false;
    }

    // taps Buy, lets the Play purchase screen answer and the app finish its work
    void buy(ActivityMain main, Button button) {
        button.performClick();
        // The click should have started the purchase activity; its intent is taken and answered
        // against the main activity.
        BillingService.runPurchaseScreen(shadowOf(app).getNextStartedActivity(), main);
        AppTestSupport.settle();
    }

    @Test
    public void buyIssueThenRestoreOnNewInstall() throws Exception {
        ActivityMain main = start("billing-buy", "google_play");
        HolderCoverView h = cover(main.getWindow().getDecorView());
        assertEquals("Buy €2.99", h.btnBuy.getText().toString());

        // A buy without approval: the server records nothing and Buy stays visible.
        buy(main, h.btnBuy);
        assertFalse(bought("102"));
        assertEquals(View.VISIBLE, cover(main.getWindow().getDecorView()).btnBuy.getVisibility());

        BillingService.approveNextPurchase();
        buy(main, h.btnBuy);
        assertTrue(bought("102"));
        // The holder is looked up again, so the checks read the row as it is drawn now.
        h = cover(main.getWindow().getDecorView());
        assertEquals(View.VISIBLE, h.btnRead.getVisibility());
        assertEquals(View.GONE, h.btnBuy.getVisibility());

        // the same Play account on a new install: the first start restores the purchase
        app.getSharedPreferences("ObroVia", 0).edit().clear().commit();
        // A new ANDROID_ID gives a new DEVICE_ID and so a new customer. Issue 102 shows as bought
        // only through the restore run at start.
        main = start("billing-restore", "google_play");
        assertTrue(bought("102"));
        assertEquals(View.VISIBLE, cover(main.getWindow().getDecorView()).btnRead.getVisibility());
        main.findViewById(R.id.btnRestore).performClick();
        AppTestSupport.settle();
        assertEquals("Purchases restored.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buySubscriptionFromDialog() throws Exception {
        ActivityMain main = start("billing-sub", "google_play");
        main.findViewById(R.id.btnSubscription).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The second plan row in the dialog, priced €4.99, is the one bought here.
        Button month = (Button) ((ViewGroup) d.findViewById(R.id.dialogContentLayout)).getChildAt(1).findViewById(R.id.btnBuySubscription);
        assertEquals("Buy €4.99", month.getText().toString());

        buy(main, month);
        // A declined subscription purchase leaves the customer without one.
        assertFalse(JSON.getCustomerSubscriptions(ObroViaApi.getCustomerSubscriptions()));
        BillingService.approveNextPurchase();
        buy(main, month);
        assertTrue(JSON.getCustomerSubscriptions(ObroViaApi.getCustomerSubscriptions()));
    }

    @Test
    public void noBillingServiceDisablesBuying() {
        AppTestSupport.freshInstall("billing-none");
        // The service is removed before start-up, so the app finds no billing. Buy then only shows
        // a toast and starts no purchase screen.
        shadowOf(app.getPackageManager()).removeService(BillingService.COMPONENT);
        ActivityMain main = AppTestSupport.startApp();
        assertFalse(Variables.IN_APP_BILLING);
        cover(main.getWindow().getDecorView()).btnBuy.performClick();
        assertEquals("In-App billing not initialized.\nPlease try again in a moment.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }

    @Test
    public void helperRules() {
        ActivityMain main = start("billing-rules", "google_play");
        IabHelper helper = Variables.mHelper;
        // A one-element array lets the lambdas store the result, since captured locals must be
        // effectively final.
        IabResult[] answer = new IabResult[1];
        // an owned product is not sold again; the Play screen is not shown
        BillingService.approveNextPurchase();
        buy(main, cover(main.getWindow().getDecorView()).btnBuy);
        // Issue 102 was just bought with approval, so the helper answers ITEM_ALREADY_OWNED
        // through the listener.
        helper.launchPurchaseFlow(main, ISSUE, 7, (r, p) -> answer[0] = r);
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, answer[0].getResponse());
        // an unknown product is refused
        helper.launchPurchaseFlow(main, "no.such.product", 7, (r, p) -> answer[0] = r);
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, answer[0].getResponse());
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
        // results of other requests are not the helper's
        assertFalse(helper.handleActivityResult(99, 0, null));
        helper.dispose();
        try {
            // After dispose, the setup check throws IllegalStateException. Reaching the next line
            // means it did not.
            helper.checkSetupDone("query");
            throw new AssertionError("set up after dispose");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void amazonAnswersSendReceipts() throws Exception {
        // an Amazon test device: the SDK sends its requests to the (absent) App Tester, the test answers
        ShadowSystemProperties.override("debug.amazon.sandboxmode", "debug");
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ActivityMain main = start("billing-amazon", "amazon_appstore");
        UserData user = new UserDataBuilder().setUserId("amzn-user-1").setMarketplace("US").build();
        Product p = new ProductBuilder().setSku(ISSUE).setProductType(ProductType.ENTITLED).setPrice("$2.99").setTitle("April").setDescription("April").setSmallIconUrl("").build();
        // Amazon's product data sets the Buy price, shown once the app settles.
        main.purchasingListener.onProductDataResponse(new ProductDataResponseBuilder().setRequestId(new RequestId()).setRequestStatus(ProductDataResponse.RequestStatus.SUCCESSFUL)
                .setProductData(Collections.singletonMap(ISSUE, p)).setUnavailableSkus(Collections.<String>emptySet()).build());
        AppTestSupport.settle();
        assertEquals("Buy $2.99", cover(main.getWindow().getDecorView()).btnBuy.getText().toString());

        Receipt issue = new ReceiptBuilder().setReceiptId("r-102").setSku(ISSUE).setProductType(ProductType.ENTITLED).setPurchaseDate(new Date()).build();
        // A successful purchase response with a receipt gets issue 102 recorded by the server and
        // shows Read.
        main.purchasingListener.onPurchaseResponse(new PurchaseResponseBuilder().setRequestId(new RequestId()).setRequestStatus(PurchaseResponse.RequestStatus.SUCCESSFUL).setUserData(user).setReceipt(issue).build());
        AppTestSupport.settle();
        assertTrue(bought("102"));
        assertEquals(View.VISIBLE, cover(main.getWindow().getDecorView()).btnRead.getVisibility());

        Receipt month = new ReceiptBuilder().setReceiptId("r-month").setSku(MONTH).setProductType(ProductType.SUBSCRIPTION).setPurchaseDate(new Date()).build();
        // A purchase-update carrying a monthly subscription receipt gives the customer a
        // subscription.
        main.purchasingListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponseBuilder().setRequestId(new RequestId()).setRequestStatus(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL)
                .setUserData(user).setReceipts(Collections.singletonList(month)).setHasMore(false).build());
        AppTestSupport.settle();
        assertTrue(JSON.getCustomerSubscriptions(ObroViaApi.getCustomerSubscriptions()));
        // Issue 103 was never bought on its own, yet counts as bought once the subscription is on.
        assertTrue(bought("103"));
    }
}
