package com.google.a.a.c;

import android.os.Handler;
import android.os.Looper;

public final class a_2 implements Runnable
{
    public static final int a = 0;

    final d b;
    final long d;
    long e;
    final Handler c;

    public a_2(d adapter, long delay, long interval)
    {
        this.b = adapter;
        this.d = delay;
        this.e = interval;
        this.c = new Handler(Looper.getMainLooper());
    }

    public void a()
    {
    	c.postDelayed(this, d);
    }

    @Override
    public void run()
    {
        if  (b != null && !b.j())
        {
            new b(this, b.g(), b.h(),
                    b.i())
            .execute();
        }
    }
}
