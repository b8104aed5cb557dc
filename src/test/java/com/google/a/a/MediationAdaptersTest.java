/*
 * Robolectric tests that drive the adapters com.google.a.a.b.b and com.google.a.a.c.d the way a
 * mediation host would, checking what reaches a recording listener. The custom-event tests name
 * the nested Event class by its class name. Event keeps the listener it is given in static fields,
 * so the tests can fire callbacks through it and compare the text of log. The HTML tests share
 * html and web, which requestHtml sets, and check the WebView size, the loaded data, passback
 * handling and when onReceivedAd is reported.
 */
package com.google.a.a;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.google.ads.AdSize;
import com.google.ads.mediation.*;
import com.google.ads.mediation.customevent.*;
import com.google.android.gms.ads.mediation.customevent.CustomEventExtras;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MediationAdaptersTest {
    // the custom event that the tests name by class
    public static class Event implements CustomEventBanner, CustomEventInterstitial {
        /**
         * Static because the tests reach it only by class name; each request overwrites both
         * fields.
         */
        static CustomEventListener listener;
        static String got;
        public void requestBannerAd(CustomEventBannerListener l, Activity a, String label, String param, AdSize size, MediationAdRequest r, Object extra) {
            // For AdSize.BANNER with the extra "xtra" this gives "lbl/prm/320/xtra", since the
            // banner width is 320.
            listener = l; got = label + "/" + param + "/" + size.getWidth() + "/" + extra;
        }
        public void requestInterstitialAd(CustomEventInterstitialListener l, Activity a, String label, String param, MediationAdRequest r, Object extra) {
            listener = l; got = label + "/" + param + "/" + extra;
        }
        public void showInterstitial() { got = "show"; }
        public void destroy() { got = "destroy"; }
    }

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> log = new ArrayList<>();

    // a mediation listener that logs each call, with the error code, and checks the adapter it names
    Object listener(Object adapter) {
        // The proxy handles both listener interfaces. It logs the method name, adds the error
        // enum's name when a second argument is present, and notes when the first argument is not
        // the expected adapter. It returns List.add's boolean, which the void listener methods
        // ignore.
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MediationBannerListener.class, MediationInterstitialListener.class},
                (p, m, a) -> log.add(m.getName() + (a.length > 1 ? " " + ((Enum<?>) a[1]).name() : "") + (a[0] == adapter ? "" : " from another adapter")));
    }

    CustomEventServerParameters params(String className) {
        CustomEventServerParameters p = new CustomEventServerParameters();
        p.label = "lbl"; p.className = className; p.parameter = "prm";
        return p;
    }

    static void events(CustomEventListener l) {
        // Fires four callbacks in a fixed order; ENDS holds the log text they are expected to
        // produce, with the failure reported as NO_FILL.
        l.onPresentScreen(); l.onDismissScreen(); l.onLeaveApplication(); l.onFailedToReceiveAd();
    }

    static final String ENDS = ", onPresentScreen, onDismissScreen, onLeaveApplication, onFailedToReceiveAd NO_FILL]";

    @Test public void bannerReachesTheNamedCustomEventAndItsCallbacksTheListener() {
        com.google.a.a.b.b ad = new com.google.a.a.b.b();
        CustomEventExtras extras = new CustomEventExtras();
        // The extra is stored under the same label as params, and got is expected to contain
        // "xtra".
        extras.setExtra("lbl", "xtra");
        ad.requestBannerAd((MediationBannerListener) listener(ad), activity, params(Event.class.getName()), AdSize.BANNER, null, extras);
        assertEquals("lbl/prm/320/xtra", Event.got);
        View view = new View(activity);
        ((CustomEventBannerListener) Event.listener).onReceivedAd(view);
        ((CustomEventBannerListener) Event.listener).onClick();
        events(Event.listener);
        assertEquals("[onReceivedAd, onClick" + ENDS, log.toString());
        // The banner view is expected to be the exact view the event handed to onReceivedAd.
        assertSame(view, ad.getBannerView());
        ad.destroy();
        assertEquals("destroy", Event.got);
    }

    @Test public void interstitialReachesTheNamedCustomEventAndItsCallbacksTheListener() {
        com.google.a.a.b.b ad = new com.google.a.a.b.b();
        ad.requestInterstitialAd((MediationInterstitialListener) listener(ad), activity, params(Event.class.getName()), null, null);
        // With no extras given, the extra part of got reads "null".
        assertEquals("lbl/prm/null", Event.got);
        ((CustomEventInterstitialListener) Event.listener).onReceivedAd();
        events(Event.listener);
        assertEquals("[onReceivedAd" + ENDS, log.toString());
        ad.showInterstitial();
        assertEquals("show", Event.got);
    }

    @Test public void anUnknownCustomEventClassGivesInternalError() {
        com.google.a.a.b.b ad = new com.google.a.a.b.b();
        Object l = listener(ad);
        // Each of the two requests for a class that does not exist is expected to report
        // INTERNAL_ERROR once.
        ad.requestBannerAd((MediationBannerListener) l, activity, params("no.such.Event"), AdSize.BANNER, null, null);
        ad.requestInterstitialAd((MediationInterstitialListener) l, activity, params("no.such.Event"), null, null);
        assertEquals("[onFailedToReceiveAd INTERNAL_ERROR, onFailedToReceiveAd INTERNAL_ERROR]", log.toString());
    }

    com.google.a.a.c.d html;
    WebView web;

    /**
     * Builds a new HTML adapter for each call and returns the WebViewClient installed on its
     * WebView; a null width or passback is passed through unchanged.
     */
    WebViewClient requestHtml(Integer width, String passback) {
        html = new com.google.a.a.c.d();
        com.google.a.a.c.HtmlParameters p = new com.google.a.a.c.HtmlParameters();
        p.html = "<p>ad</p>"; p.passbackUrl = passback; p.width = width;
        html.requestBannerAd((MediationBannerListener) listener(html), activity, p, AdSize.BANNER, null, null);
        web = html.getWebView();
        return shadowOf(web).getWebViewClient();
    }

    @Test public void theHtmlLoadsInTheWebViewAtTheRequestedSize() {
        requestHtml(300, null);
        assertSame(web, ((android.view.ViewGroup) html.getBannerView()).getChildAt(0));
        LayoutParams lp = web.getLayoutParams();
        // The width comes from the parameters (300), and the height is expected to be 50, the
        // banner height.
        assertEquals("300x50", lp.width + "x" + lp.height);
        assertEquals("<p>ad</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test public void thePassbackUrlGivesNoFill() {
        WebViewClient client = requestHtml(null, "http://passback/");
        // An ordinary URL is not intercepted. A URL that extends the passback URL is intercepted
        // and is expected to give NO_FILL.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://example.com/"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://passback/?none"));
        assertEquals("[onFailedToReceiveAd NO_FILL]", log.toString());
    }

    @Test public void anAdThatHasShownGivesOnReceivedAdOnce() {
        // Makes AsyncTasks run inline, so their results show up during looper idling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WebViewClient client = requestHtml(null, null);
        // The banner is attached to the activity so its views take part in layout.
        activity.setContentView(html.getBannerView());
        client.onPageFinished(web, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A finished load with nothing painted yet is expected to report nothing, even after one
        // second.
        assertEquals("[]", log.toString());
        // the WebView paints the ad's content
        View content = new View(activity);
        content.setBackgroundColor(Color.RED);
        // The red child makes the WebView draw content, and onReceivedAd is then expected exactly
        // once.
        web.addView(content, new LayoutParams(20, 20));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[onReceivedAd]", log.toString());
        client.onPageFinished(web, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second finished load is not expected to report the ad again.
        assertEquals("[onReceivedAd]", log.toString());
    }
}
