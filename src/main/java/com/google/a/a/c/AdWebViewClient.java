package com.google.a.a.c;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdWebViewClient extends WebViewClient
{
    private final d adapter;
    private final String passbackUrl;

    public AdWebViewClient(d adapter, String passbackUrl)
    {
        this.adapter = adapter;
        this.passbackUrl = passbackUrl;
    }

    // The ad's page has loaded: start checking whether it shows an ad.
    @Override
    public void onPageFinished(WebView view, String url)
    {
        adapter.checkAdShown();
    }

    // The ad's script going to the passback URL means it has no ad to show.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Only URLs starting with the passback URL count. With no passback URL set, every
        // navigation loads as usual.
        if (passbackUrl != null && url != null && url.startsWith(passbackUrl))
        {
            adapter.passbackReceived();
            // true keeps the WebView from loading the passback page.
            return true;
        }
        return false;
    }
}
