package com.google.a.a.b;

import com.google.ads.AdRequest;
import com.google.ads.mediation.MediationInterstitialListener;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.internal.da;

final class d implements CustomEventInterstitialListener
{
    private final b a;
    private final MediationInterstitialListener b_3;

    // outer: the adapter that made this listener; adapter: the one reported to the mediation listener
    public d(b outer, b adapter, MediationInterstitialListener listener)
    {
        this.a = adapter;
        this.b_3 = listener;
    }

    @Override
    public void onFailedToReceiveAd()
    {
    	da.s("Custom event adapter called onFailedToReceiveAd.");
    	b_3.onFailedToReceiveAd(a, AdRequest.ErrorCode.NO_FILL);
    }

    @Override
    public void onReceivedAd()
    {
    	da.s("Custom event adapter called onReceivedAd.");
        b_3.onReceivedAd(a);
    }

    @Override
    public void onPresentScreen()
    {
    	da.s("Custom event adapter called onPresentScreen.");
        b_3.onPresentScreen(a);
    }

    @Override
    public void onDismissScreen()
    {
    	da.s("Custom event adapter called onDismissScreen.");
        b_3.onDismissScreen(a);
    }

    @Override
    public void onLeaveApplication()
    {
    	da.s("Custom event adapter called onLeaveApplication.");
        b_3.onLeaveApplication(a);
    }
}
