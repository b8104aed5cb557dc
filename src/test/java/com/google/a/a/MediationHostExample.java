/*
 * Prints its results rather than asserting on them. run uses one Activity and one setup map for
 * both requests: first a custom-event setup that names HelloEvent, then an HTML setup. request
 * follows the host's order, which is to create the adapter, create its server parameters, load the
 * map, build a printing listener, and then request.
 */
package com.google.a.a;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.google.ads.AdSize;
import com.google.ads.mediation.*;
import com.google.ads.mediation.customevent.*;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// Plays the mediation host: loads each adapter by class name as a mediation setup names it,
// requests a banner and prints the listener calls that come back.
@RunWith(RobolectricTestRunner.class)
public class MediationHostExample {
    // the custom event a publisher writes and names in the mediation setup
    public static class HelloEvent implements CustomEventBanner {
        /**
         * Reports an ad at once: a TextView showing the parameter, which is why the banner below
         * can be cast to TextView.
         */
        public void requestBannerAd(CustomEventBannerListener l, Activity a, String label, String param, AdSize size, MediationAdRequest r, Object extra) {
            TextView view = new TextView(a);
            view.setText(param);
            l.onReceivedAd(view);
        }
        public void destroy() {}
    }

    @SuppressWarnings("unchecked")
    static MediationBannerAdapter request(String adapterClass, Map<String, String> setup, Activity activity) throws Exception {
        // Needs a public no-argument constructor; a failure to load or create the adapter
        // propagates and fails the run.
        MediationBannerAdapter adapter = (MediationBannerAdapter) Class.forName(adapterClass).newInstance();
        // The adapter names its own server parameter class, and load fills it from the setup map.
        MediationServerParameters params = (MediationServerParameters) adapter.getServerParametersType().newInstance();
        params.load(setup);
        // Prints each call, adding the error enum's name when there is a second argument;
        // returning null is fine because the listener methods are void.
        MediationBannerListener listener = (MediationBannerListener) Proxy.newProxyInstance(MediationHostExample.class.getClassLoader(),
                new Class<?>[] {MediationBannerListener.class}, (p, m, a) -> {
                    System.out.println(adapterClass + ": " + m.getName() + (a.length > 1 ? " " + ((Enum<?>) a[1]).name() : ""));
                    return null;
                });
        // The extras object is a new instance of the type the adapter reports.
        adapter.requestBannerAd(listener, activity, params, AdSize.BANNER, new MediationAdRequest(null, null, null, false, null),
                (NetworkExtras) adapter.getAdditionalParametersType().newInstance());
        return adapter;
    }

    @Test public void run() throws Exception {
        // Makes AsyncTasks run inline, as in the tests.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Map<String, String> setup = new HashMap<>();
        setup.put("label", "hello");
        setup.put("class_name", HelloEvent.class.getName());
        setup.put("parameter", "Hello from a custom event");
        View banner = request("com.google.a.a.b.b", setup, activity).getBannerView();
        System.out.println("  banner: " + ((TextView) banner).getText());

        // Cleared so that the custom-event keys do not carry over into the HTML setup.
        setup.clear();
        setup.put("adxtym_html", "<html><body><img src='https://ads.example/banner.png'></body></html>");
        setup.put("adxtym_passback_url", "https://ads.example/passback");
        MediationBannerAdapter html = request("com.google.a.a.c.d", setup, activity);
        activity.setContentView(html.getBannerView());
        WebView web = (WebView) ((android.view.ViewGroup) html.getBannerView()).getChildAt(0);
        System.out.println("  html in a " + web.getLayoutParams().width + "x" + web.getLayoutParams().height + " WebView: "
                + shadowOf(web).getLastLoadDataWithBaseURL().data);
        // Robolectric's WebView runs no page: do what a device's WebView does, finish loading and paint the ad
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        View painted = new View(activity);
        painted.setBackgroundColor(Color.BLUE);
        // The 320x50 child matches the banner size, and the one-second idle lets posted work run
        // so any listener call gets printed.
        web.addView(painted, 320, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
