/*
 * Forwards each callback of a custom banner event to the mediation banner listener, putting the
 * owning b adapter in place of the event as the ad source. b.requestBannerAd creates one for each
 * request. It keeps no state beyond the adapter and listener.
 */
package com.google.a.a.b;

import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.internal.da;

final class BannerListener implements CustomEventBannerListener
{
    private final b adapter;
    private final MediationBannerListener listener;

    public BannerListener(b adapter, MediationBannerListener listener)
    {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public void onFailedToReceiveAd()
    {
    	da.s("Custom event adapter called onFailedToReceiveAd.");
    	// Any failure the custom event reports becomes NO_FILL; b uses INTERNAL_ERROR only when
    	// the custom event class cannot be created.
    	listener.onFailedToReceiveAd(adapter, AdRequest.ErrorCode.NO_FILL);
    }

    @Override
    public void onReceivedAd(View view)
    {
    	da.s("Custom event adapter called onReceivedAd.");
        // Stored before notifying, so the adapter's getBannerView already returns this view when
        // the listener learns the ad is ready.
        adapter.setBannerView(view);
        listener.onReceivedAd(adapter);
    }

    @Override
    public void onClick()
    {
    	da.s("Custom event adapter called onClick.");
        listener.onClick(adapter);
    }

    @Override
    public void onPresentScreen()
    {
    	da.s("Custom event adapter called onPresentScreen.");
        listener.onPresentScreen(adapter);
    }

    @Override
    public void onDismissScreen()
    {
    	da.s("Custom event adapter called onDismissScreen.");
        listener.onDismissScreen(adapter);
    }

    @Override
    public void onLeaveApplication()
    {
    	da.s("Custom event adapter called onLeaveApplication.");
        listener.onLeaveApplication(adapter);
    }
}
