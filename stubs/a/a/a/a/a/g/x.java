/*
 * Stand-in for Fabric's settings data (io.fabric.sdk.android.services.settings.SettingsData)
 * under its obfuscated name a.a.a.a.a.g.x: c the crash report prompt's settings, d the features.
 */
package a.a.a.a.a.g;

public class x {

	public final p c;
	public final m d;

	public x(p c, m d) {
		this.c = c;
		this.d = d;
	}
}
