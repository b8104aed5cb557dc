package com.google.a.a.b;

import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.internal.da;

final class c implements CustomEventBannerListener
{
    private final b a;
    private final MediationBannerListener b_3;

    public c(b adapter, MediationBannerListener listener)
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
    public void onReceivedAd(View view)
    {
    	da.s("Custom event adapter called onReceivedAd.");
        a.a(view);
        b_3.onReceivedAd(a);
    }

    @Override
    public void onClick()
    {
    	da.s("Custom event adapter called onClick.");
        b_3.onClick(a);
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
