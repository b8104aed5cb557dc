package com.google.a.a.c;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class c extends WebViewClient
{
    private final d a;
    private final String b_3;

    public c(d adapter, String passbackUrl)
    {
        this.a = adapter;
        this.b_3 = passbackUrl;
    }

    // The ad's page has loaded: start checking whether it shows an ad.
    @Override
    public void onPageFinished(WebView view, String url)
    {
        a.e();
    }

    // The ad's script going to the passback URL means it has no ad to show.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        if (b_3 != null && url != null && url.startsWith(b_3))
        {
            a.k();
            return true;
        }
        return false;
    }
}
