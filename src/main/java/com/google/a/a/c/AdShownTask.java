package com.google.a.a.c;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.webkit.WebView;

// Tells whether the ad has shown: the WebView (with its transparent background) is drawn into a
// bitmap of the ad's size, and any pixel that is not fully transparent is ad content.
final class AdShownTask extends AsyncTask<Void, Void, Boolean>
{
    private final AdShownCheck check;
    private final int width;
    private final int height;
    private final WebView webView;
    private Bitmap bitmap;

    public AdShownTask(AdShownCheck check, int width, int height, WebView webView)
    {
        this.check = check;
        this.width = width;
        this.height = height;
        this.webView = webView;
    }

    // Views draw on the main thread only.
    @Override
    protected void onPreExecute()
    {
        // A width or height of zero or less makes createBitmap throw.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        // One int per pixel: a 320x50 ad gives 16000 entries.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pixel : pixels)
        {
            // In ARGB_8888 the top byte is alpha, so any nonzero value means something was drawn
            // there.
            if ((pixel >>> 24) != 0)
            {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    @Override
    protected void onPostExecute(Boolean shown)
    {
        // Freed before anything else, since each poll creates a new bitmap.
        bitmap.recycle();
        if (shown.booleanValue())
        {
            check.adapter.adShown();
        }
        else
        {
            // Nothing visible yet, so check again after interval ms.
            check.handler.postDelayed(check, check.interval);
        }
    }
}
