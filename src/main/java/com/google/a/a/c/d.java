package com.google.a.a.c;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.google.a.a.b_2;
import com.google.a.a.h;
import com.google.a.a.k;
import com.google.android.gms.internal.da;

public final class d implements com.google.a.a.d
{
    private FrameLayout b_3;
    private com.google.a.a.e c;
    private boolean d;
    private int f;
    private int e;
    private WebView a;

    @Override
    public Class b()
    {
        return com.google.a.a.a_2.class;
    }

    @Override
    public Class c()
    {
        return e.class;
    }

    @Override
    public View d()
    {
        return b_3;
    }

    @Override
    public void a()
    {
        d = true;
    }

    public void a(com.google.a.a.e listener, Activity activity, e params,
            com.google.a.d adSize, b_2 requestParameters, com.google.a.a.a_2 extras)
    {
        this.c = listener;
        e = params.d != null ? params.d.intValue() : adSize.b(activity);
        f = params.c != null ? params.c.intValue() : adSize.a(activity);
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
    public void a(com.google.a.a.e listener, Activity activity, h params,
            com.google.a.d adSize, b_2 requestParameters, k extras)
    {
        a(listener, activity, (e) params, adSize, requestParameters, (com.google.a.a.a_2) extras);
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
	        c.onFailedToReceiveAd(this, com.google.a.b.NO_FILL);
	    }
	}
}
