/*
 * Relays a custom event's interstitial callbacks to the mediation listener. Each callback logs a
 * line through da.s, then makes the matching call on the listener with the stored adapter as the
 * source.
 */
package com.google.a.a.b;

import com.google.ads.AdRequest;
import com.google.ads.mediation.MediationInterstitialListener;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.internal.da;

final class InterstitialListener implements CustomEventInterstitialListener
{
    /**
     * Passed as the source of every callback, so the mediation listener sees this adapter rather
     * than the custom event.
     */
    private final b adapter;
    private final MediationInterstitialListener listener;

    // outer: the adapter that made this listener; adapter: the one reported to the mediation listener
    public InterstitialListener(b outer, b adapter, MediationInterstitialListener listener)
    {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public void onFailedToReceiveAd()
    {
    	da.s("Custom event adapter called onFailedToReceiveAd.");
    	// The callback carries no reason, so NO_FILL is the only error code ever passed on,
    	// whatever made the custom event fail.
    	listener.onFailedToReceiveAd(adapter, AdRequest.ErrorCode.NO_FILL);
    }

    @Override
    public void onReceivedAd()
    {
    	da.s("Custom event adapter called onReceivedAd.");
        listener.onReceivedAd(adapter);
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
