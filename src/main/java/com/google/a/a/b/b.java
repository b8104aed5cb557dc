package com.google.a.a.b;

import android.app.Activity;
import android.view.View;

import com.google.a.a.b_2;
import com.google.a.a.k;
import com.google.android.gms.ads.mediation.customevent.CustomEventExtras;
import com.google.android.gms.internal.da;

public final class b
implements com.google.a.a.d, com.google.a.a.f
{
    private View a;
    private e b_3;
    private g c;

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
    public Class b()
    {
        return CustomEventExtras.class;
    }

    @Override
    public Class c()
    {
        return j.class;
    }

    @Override
    public View d()
    {
        return a;
    }

    @Override
    public void e()
    {
        c.b();
    }

    @Override
    public void a()
    {
        if (b_3 != null) { b_3.a(); }
        if (c != null) { c.a(); }
    }

    public void a(com.google.a.a.e listener, Activity activity, j serverParameters, com.google.a.d adSize, b_2 targetingParams, CustomEventExtras mediationExtras)
    {
        b_3 = (e) a(serverParameters.b);
        if (b_3 == null)
        {
            listener.onFailedToReceiveAd(this, com.google.a.b.INTERNAL_ERROR);
        }
        else
        {
            Object extra = (mediationExtras == null) ? null : mediationExtras.getExtra(serverParameters.a);
            b_3.a(new c(this, listener),
                         activity, serverParameters.a, serverParameters.c,
                         adSize, targetingParams, extra);
        }
    }

    @Override
	public void a(com.google.a.a.e listener, Activity activity, com.google.a.a.h serverParameters,
			com.google.a.d adSize, b_2 targetingParams, k extras) {
		this.a(listener, activity, (j)serverParameters, adSize, targetingParams, (CustomEventExtras)extras);
		
	}

	public void a(com.google.a.a.g listener, Activity activity,
            j serverParameters, b_2 targetingParams, CustomEventExtras mediationExtras)
    {
        c = (g) a(serverParameters.b);

        if (c == null)
        {
            listener.onFailedToReceiveAd(this, com.google.a.b.INTERNAL_ERROR);
        }
        else
        {
            Object extra = (mediationExtras == null) ? null : mediationExtras.getExtra(serverParameters.a);
            c.a(new d(this, this, listener),
                         activity, serverParameters.a, serverParameters.c,
                         targetingParams, extra);
        }
    }

	@Override
	public void a(com.google.a.a.g listener, Activity activity, com.google.a.a.h serverParameters, b_2 targetingParams,
			k extras) {
		this.a(listener, activity, (j)serverParameters, targetingParams, (CustomEventExtras)extras);
		
	}
}
