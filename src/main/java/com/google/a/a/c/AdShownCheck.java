/*
 * start posts this runnable to the main looper after delay milliseconds. When it runs and the d
 * adapter is not yet finished, it launches an AdShownTask, passing itself, the adapter's width and
 * height, and its web view.
 */
package com.google.a.a.c;

import android.os.Handler;
import android.os.Looper;

public final class AdShownCheck implements Runnable
{
    public static final int a = 0;

    final d adapter;
    final long delay;
    long interval;
    final Handler handler;

    public AdShownCheck(d adapter, long delay, long interval)
    {
        this.adapter = adapter;
        this.delay = delay;
        this.interval = interval;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void start()
    {
    	handler.postDelayed(this, delay);
    }

    @Override
    public void run()
    {
        if  (adapter != null && !adapter.isFinished())
        {
            new AdShownTask(this, adapter.getWidth(), adapter.getHeight(),
                    adapter.getWebView())
            .execute();
        }
    }
}
