/*
 * Adapts a custom event, named by class in the server parameters, to the mediation banner and
 * interstitial adapter interfaces. Each request creates the named class reflectively and keeps it
 * in a field. It hands the event a listener wrapper that reports back with this adapter as the
 * source; if creation fails, the mediation listener gets INTERNAL_ERROR at once. The generic
 * request methods cast their arguments and delegate to the typed overloads. showInterstitial
 * relies on an earlier interstitial request having created its event.
 */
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
    private View bannerView;
    private CustomEventBanner customEventBanner;
    private CustomEventInterstitial customEventInterstitial;

    // Creates the custom event by its class name; returns null if that fails.
    private static Object newCustomEvent(String className)
    {
        Object instance;
        try
        {
            // newInstance needs an accessible no-argument constructor; a missing class, an
            // inaccessible constructor or an exception thrown inside the constructor all land in
            // the catch below.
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

    /**
     * Package-private so BannerListener can store the view the custom event delivered; nothing in
     * this class sets it, so getBannerView returns null until a banner arrives.
     */
    void setBannerView(View adView)
    {
        this.bannerView = adView;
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
        return bannerView;
    }

    @Override
    public void showInterstitial()
    {
        // The field is null unless requestInterstitialAd created the custom event, so this must
        // follow a successful interstitial request.
        customEventInterstitial.showInterstitial();
    }

    @Override
    public void destroy()
    {
        // Either event may be null, since only the requested kind is created and creation can
        // fail.
        if (customEventBanner != null) { customEventBanner.destroy(); }
        if (customEventInterstitial != null) { customEventInterstitial.destroy(); }
    }

    public void requestBannerAd(MediationBannerListener listener, Activity activity, CustomEventServerParameters serverParameters, AdSize adSize, MediationAdRequest targetingParams, CustomEventExtras mediationExtras)
    {
        // className from the server parameters alone decides which custom event class runs.
        customEventBanner = (CustomEventBanner) newCustomEvent(serverParameters.className);
        if (customEventBanner == null)
        {
            listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.INTERNAL_ERROR);
        }
        else
        {
            // Extras are looked up by the server label; with no extras object the event receives
            // null instead of failing.
            Object extra = (mediationExtras == null) ? null : mediationExtras.getExtra(serverParameters.label);
            customEventBanner.requestBannerAd(new BannerListener(this, listener),
                         activity, serverParameters.label, serverParameters.parameter,
                         adSize, targetingParams, extra);
        }
    }

    @Override
	public void requestBannerAd(MediationBannerListener listener, Activity activity, MediationServerParameters serverParameters,
			AdSize adSize, MediationAdRequest targetingParams, NetworkExtras extras) {
		// These classes match the ones returned by getServerParametersType and
		// getAdditionalParametersType; casting a null extras gives null, which the typed overload
		// handles.
		this.requestBannerAd(listener, activity, (CustomEventServerParameters)serverParameters, adSize, targetingParams, (CustomEventExtras)extras);
		
	}

	public void requestInterstitialAd(MediationInterstitialListener listener, Activity activity,
            CustomEventServerParameters serverParameters, MediationAdRequest targetingParams, CustomEventExtras mediationExtras)
    {
        customEventInterstitial = (CustomEventInterstitial) newCustomEvent(serverParameters.className);

        if (customEventInterstitial == null)
        {
            listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.INTERNAL_ERROR);
        }
        else
        {
            Object extra = (mediationExtras == null) ? null : mediationExtras.getExtra(serverParameters.label);
            // Mirrors the banner path but builds an InterstitialListener, given this adapter twice
            // together with the mediation listener.
            customEventInterstitial.requestInterstitialAd(new InterstitialListener(this, this, listener),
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
