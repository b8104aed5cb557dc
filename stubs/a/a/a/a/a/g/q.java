/*
 * Stand-in for Fabric's settings (io.fabric.sdk.android.services.settings.Settings) under an
 * obfuscated name. The crash server's settings cannot be fetched here: a() holds the default
 * settings (no prompt before sending reports), b() hands them out, a(access) reads them.
 */
package a.a.a.a.a.g;

public class q {

	private static final q settings = new q();

	private final x data = new x(
			new p("Send Crash Report?", "Looks like we crashed! Please help us fix the problem by sending a crash report.",
					"Send", true, "Don't Send", true, "Always Send"),
			new m(false));

	public static q a() {
		return settings;
	}

	public x b() {
		return this.data;
	}

	public Object a(u access) {
		return access.b(this.data);
	}
}
