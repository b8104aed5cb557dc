/*
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric) under its obfuscated name a.a.a.a.g.
 * a(context, kits) starts Fabric once per application: it starts each kit with the application
 * context and runs the initialization task the kit hands back on Fabric's background thread.
 * i() is Fabric's logger.
 */
package a.a.a.a;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class g {

	private static final l logger = new l();

	private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "Fabric");
		thread.setDaemon(true);
		return thread;
	});

	private static Context application;

	public static synchronized void a(Context context, n... kits) {
		Context app = context.getApplicationContext();
		if (app == application) {
			return;
		}
		application = app;
		for (n kit : kits) {
			final a.a.a.a.a.c.t task = kit.a(app);
			if (task != null) {
				executor.execute(() -> {
					try {
						task.call();
					} catch (Exception e) {
						logger.e("Fabric", "Kit initialization failed.", e);
					}
				});
			}
		}
	}

	public static l i() {
		return logger;
	}
}
