/*
 * Stand-in for Fabric's logger (io.fabric.sdk.android.Logger) under an obfuscated name, as g.i()
 * hands it out: a(tag, msg) logs a debug message, e(tag, msg, throwable) an error, to Android's log.
 */
package a.a.a.a;

import android.util.Log;

public class l {

	public void a(String tag, String msg) {
		Log.d(tag, msg);
	}

	public void e(String tag, String msg, Throwable throwable) {
		Log.e(tag, msg, throwable);
	}
}
