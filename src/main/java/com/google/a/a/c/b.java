package com.google.a.a.c;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.webkit.WebView;

// Tells whether the ad has shown: the WebView (with its transparent background) is drawn into a
// bitmap of the ad's size, and any pixel that is not fully transparent is ad content.
final class b extends AsyncTask<Void, Void, Boolean>
{
    private final a_2 a;
    private final int b_3;
    private final int c;
    private final WebView d;
    private Bitmap e;

    public b(a_2 check, int width, int height, WebView webView)
    {
        this.a = check;
        this.b_3 = width;
        this.c = height;
        this.d = webView;
    }

    // Views draw on the main thread only.
    @Override
    protected void onPreExecute()
    {
        e = Bitmap.createBitmap(b_3, c, Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(e));
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        int[] pixels = new int[b_3 * c];
        e.getPixels(pixels, 0, b_3, 0, 0, b_3, c);
        for (int pixel : pixels)
        {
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
        e.recycle();
        if (shown.booleanValue())
        {
            a.b.f();
        }
        else
        {
            a.c.postDelayed(a, a.e);
        }
    }
}
