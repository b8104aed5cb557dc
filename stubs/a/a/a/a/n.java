/*
 * Stand-in for Fabric's kit base class (io.fabric.sdk.android.Kit) under an obfuscated name:
 * a kit that g.a(...) starts. a(context) starts the kit and returns the task Fabric runs to
 * initialize it (null when there is none).
 */
package a.a.a.a;

import android.content.Context;

public abstract class n {

	protected abstract a.a.a.a.a.c.t a(Context context);
}
