/*
 * Shows a banner whose HTML comes from the server parameters, loaded into a JavaScript-enabled
 * WebView centred in a FrameLayout. requestBannerAd builds the views and loads the markup. Success
 * is reported through adShown and failure through noFill or passbackReceived. The finished flag
 * lets only the first of these reach the listener. destroy also sets finished, so later reports
 * are dropped. checkAdShown starts an AdShownCheck, which reads the size, web view and finished
 * state through the getters.
 */
package com.google.a.a.c;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.EmptyNetworkExtras;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationServerParameters;
import com.google.ads.mediation.NetworkExtras;
import com.google.android.gms.internal.da;

public final class d implements MediationBannerAdapter
{
    private FrameLayout bannerView;
    private MediationBannerListener listener;
    private boolean finished;
    private int width;
    private int height;
    private WebView webView;

    @Override
    public Class getAdditionalParametersType()
    {
        return EmptyNetworkExtras.class;
    }

    @Override
    public Class getServerParametersType()
    {
        return HtmlParameters.class;
    }

    @Override
    public View getBannerView()
    {
        return bannerView;
    }

    @Override
    public void destroy()
    {
        // Set first so that a pending AdShownCheck skips its work and a late adShown or noFill
        // reaches no listener.
        finished = true;
        if (webView != null)
        {
            bannerView.removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    public void requestBannerAd(MediationBannerListener listener, Activity activity, HtmlParameters params,
            AdSize adSize, MediationAdRequest requestParameters, EmptyNetworkExtras extras)
    {
        this.listener = listener;
        // An explicit parameter size wins; otherwise the AdSize is converted to pixels for this
        // activity. For example, a params height of 90 is used as 90 pixels whatever the AdSize
        // says.
        height = params.height != null ? params.height.intValue() : adSize.getHeightInPixels(activity);
        width = params.width != null ? params.width.intValue() : adSize.getWidthInPixels(activity);
        // Reset so that this request can report a result even after an earlier one finished.
        finished = false;
        
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // AdWebViewClient gets this adapter and the passback URL, which may be null since that
        // parameter is optional.
        webView.setWebViewClient(new AdWebViewClient(this, params.passbackUrl));
        // Transparent background behind the ad content
        webView.setBackgroundColor(0x00000000);
        bannerView = new FrameLayout(activity);
        // The WebView gets exactly the computed width and height and is centred if the frame is
        // larger.
        LayoutParams lp = new LayoutParams(width, height, Gravity.CENTER);
        bannerView.addView(webView, lp);
        // No base URL is given, and the required html parameter is loaded as UTF-8 text/html.
        webView.loadDataWithBaseURL(null, params.html, "text/html", "utf-8", null);
    }

    @Override
    public void requestBannerAd(MediationBannerListener listener, Activity activity, MediationServerParameters params,
            AdSize adSize, MediationAdRequest requestParameters, NetworkExtras extras)
    {
        requestBannerAd(listener, activity, (HtmlParameters) params, adSize, requestParameters, (EmptyNetworkExtras) extras);
    }
    
    public void checkAdShown() {
    	new AdShownCheck(this, 200, 100).start();
    }
    
    public void adShown() {
    	if (!finished) {
    		finished = true;
    		listener.onReceivedAd(this);
    	}
    }
    
    public int getWidth() {
    	return width;
    }
    
    public int getHeight() {
    	return height;
    }

    public WebView getWebView()
    {
        return webView;
    }
    
    public boolean isFinished() {
    	return finished;
    }
    
    public void passbackReceived() {
		da.s("Passback received");
		noFill();
	}

	public void noFill() {
	    if (!finished) {
	        finished = true;
	        listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
	    }
	}
}
