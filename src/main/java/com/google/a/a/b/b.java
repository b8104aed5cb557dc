package com.google.a.a.b;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;
import com.google.ads.mediation.MediationServerParameters;
import com.google.ads.mediation.NetworkExtras;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventServerParameters;
import com.google.android.gms.ads.mediation.customevent.CustomEventExtras;
import com.google.android.gms.internal.da;

public final class b
implements MediationBannerAdapter, MediationInterstitialAdapter
{
    private View a;
    private CustomEventBanner b_3;
    private CustomEventInterstitial c;

    // Creates the custom event by its class name; returns null if that fails.
    private static Object a(String className)
    {
        Object instance;
        try
        {
            instance = Class.forName(className).newInstance();
        }
        catch (Throwable t)
        {
            da.w("Could not instantiate custom event adapter: " + className + ". " +
                    t.getMessage());
            instance = null;
        }
        return instance;
    }

    void a(View adView)
    {
        this.a = adView;
    }

    @Override
    public Class getAdditionalParametersType()
    {
        return CustomEventExtras.class;
    }

    @Override
    public Class getServerParametersType()
    {
        return CustomEventServerParameters.class;
    }

    @Override
    public View getBannerView()
    {
        return a;
    }

    @Override
    public void showInterstitial()
    {
        c.showInterstitial();
    }

    @Override
    public void destroy()
    {
        if (b_3 != null) { b_3.destroy(); }
        if (c != null) { c.destroy(); }
    }

    public void requestBannerAd(MediationBannerListener listener, Activity activity, CustomEventServerParameters serverParameters, AdSize adSize, MediationAdRequest targetingParams, CustomEventExtras mediationExtras)
    {
        b_3 = (CustomEventBanner) a(serverParameters.className);
        if (b_3 == null)
        {
            listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.INTERNAL_ERROR);
        }
        else
        {
            Object extra = (mediationExtras == null) ? null : mediationExtras.getExtra(serverParameters.label);
            b_3.requestBannerAd(new c(this, listener),
                         activity, serverParameters.label, serverParameters.parameter,
                         adSize, targetingParams, extra);
        }
    }

    @Override
	public void requestBannerAd(MediationBannerListener listener, Activity activity, MediationServerParameters serverParameters,
			AdSize adSize, MediationAdRequest targetingParams, NetworkExtras extras) {
		this.requestBannerAd(listener, activity, (CustomEventServerParameters)serverParameters, adSize, targetingParams, (CustomEventExtras)extras);
		
	}

	public void requestInterstitialAd(MediationInterstitialListener listener, Activity activity,
            CustomEventServerParameters serverParameters, MediationAdRequest targetingParams, CustomEventExtras mediationExtras)
    {
        c = (CustomEventInterstitial) a(serverParameters.className);

        if (c == null)
        {
            listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.INTERNAL_ERROR);
        }
        else
        {
            Object extra = (mediationExtras == null) ? null : mediationExtras.getExtra(serverParameters.label);
            c.requestInterstitialAd(new d(this, this, listener),
                         activity, serverParameters.label, serverParameters.parameter,
                         targetingParams, extra);
        }
    }

	@Override
	public void requestInterstitialAd(MediationInterstitialListener listener, Activity activity, MediationServerParameters serverParameters, MediationAdRequest targetingParams,
			NetworkExtras extras) {
		this.requestInterstitialAd(listener, activity, (CustomEventServerParameters)serverParameters, targetingParams, (CustomEventExtras)extras);
		
	}
}
