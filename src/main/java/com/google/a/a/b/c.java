package com.google.a.a.b;

import android.view.View;

import com.google.android.gms.internal.da;

final class c implements f
{
    private final b a;
    private final com.google.a.a.e b_3;

    public c(b adapter, com.google.a.a.e listener)
    {
        this.a = adapter;
        this.b_3 = listener;
    }

    @Override
    public void a()
    {
    	da.s("Custom event adapter called onFailedToReceiveAd.");
    	b_3.onFailedToReceiveAd(a, com.google.a.b.NO_FILL);
    }

    @Override
    public void a(View view)
    {
    	da.s("Custom event adapter called onReceivedAd.");
        a.a(view);
        b_3.onReceivedAd(a);
    }

    @Override
    public void b()
    {
    	da.s("Custom event adapter called onFailedToReceiveAd.");
        b_3.onClick(a);
    }

    @Override
    public void c()
    {
    	da.s("Custom event adapter called onFailedToReceiveAd.");
        b_3.onPresentScreen(a);
    }

    @Override
    public void d()
    {
    	da.s("Custom event adapter called onFailedToReceiveAd.");
        b_3.onDismissScreen(a);
    }

    @Override
    public void e()
    {
    	da.s("Custom event adapter called onFailedToReceiveAd.");
        b_3.onLeaveApplication(a);
    }
}
