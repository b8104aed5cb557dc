/*
 * Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics) under its obfuscated name
 * com.b.a.b_2. It builds the crash reporter's controller (com.crashlytics.core) with ControllerBuilder;
 * Fabric (g.a) starts it with the application context. a(throwable) records a caught exception as a
 * pending report of the started kit, sent at the next start as the settings allow.
 */
package com.b.a;

import a.a.a.a.g;
import a.a.a.a.n;
import android.content.Context;

import com.crashlytics.core.ControllerBuilder;
import com.crashlytics.core.CrashlyticsController;

public class b_2 extends n {

	private static volatile CrashlyticsController started;

	private final CrashlyticsController controller = new ControllerBuilder().setEnabled(true).build();

	@Override
	protected a.a.a.a.a.c.t a(Context context) {
		a.a.a.a.a.c.t task = this.controller.start(context);
		started = this.controller;
		return task;
	}

	public static void a(Throwable throwable) {
		if (started == null) {
			g.i().e("CrashlyticsCore", "Crashlytics is not started: exception not recorded.", throwable);
			return;
		}
		started.logException(throwable);
	}
}
