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
    private FrameLayout b_3;
    private MediationBannerListener c;
    private boolean d;
    private int f;
    private int e;
    private WebView a;

    @Override
    public Class getAdditionalParametersType()
    {
        return EmptyNetworkExtras.class;
    }

    @Override
    public Class getServerParametersType()
    {
        return e.class;
    }

    @Override
    public View getBannerView()
    {
        return b_3;
    }

    @Override
    public void destroy()
    {
        d = true;
        if (a != null)
        {
            b_3.removeView(a);
            a.destroy();
            a = null;
        }
    }

    public void requestBannerAd(MediationBannerListener listener, Activity activity, e params,
            AdSize adSize, MediationAdRequest requestParameters, EmptyNetworkExtras extras)
    {
        this.c = listener;
        e = params.d != null ? params.d.intValue() : adSize.getHeightInPixels(activity);
        f = params.c != null ? params.c.intValue() : adSize.getWidthInPixels(activity);
        d = false;
        
        a = new WebView(activity);
        WebSettings settings = a.getSettings();
        settings.setJavaScriptEnabled(true);
        a.setWebViewClient(new c(this, params.b));
        // Transparent background behind the ad content
        a.setBackgroundColor(0x00000000);
        b_3 = new FrameLayout(activity);
        LayoutParams lp = new LayoutParams(f, e, Gravity.CENTER);
        b_3.addView(a, lp);
        a.loadDataWithBaseURL(null, params.a, "text/html", "utf-8", null);
    }

    @Override
    public void requestBannerAd(MediationBannerListener listener, Activity activity, MediationServerParameters params,
            AdSize adSize, MediationAdRequest requestParameters, NetworkExtras extras)
    {
        requestBannerAd(listener, activity, (e) params, adSize, requestParameters, (EmptyNetworkExtras) extras);
    }
    
    public void e() {
    	new a_2(this, 200, 100).a();
    }
    
    public void f() {
    	if (!d) {
    		d = true;
    		c.onReceivedAd(this);
    	}
    }
    
    public int g() {
    	return f;
    }
    
    public int h() {
    	return e;
    }

    public WebView i()
    {
        return a;
    }
    
    public boolean j() {
    	return d;
    }
    
    public void k() {
		da.s("Passback received");
		l();
	}

	public void l() {
	    if (!d) {
	        d = true;
	        c.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
	    }
	}
}
