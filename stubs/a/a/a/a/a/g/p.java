/*
 * Stand-in for Fabric's crash report prompt settings (io.fabric.sdk.android.services.settings.PromptSettingsData)
 * under its obfuscated name a.a.a.a.a.g.p: a title, b message, c send button title, d whether the
 * don't-send button shows, e its title, f whether the always-send button shows, g its title.
 */
package a.a.a.a.a.g;

public class p {

	public final String a;
	public final String b;
	public final String c;
	public final boolean d;
	public final String e;
	public final boolean f;
	public final String g;

	public p(String a, String b, String c, boolean d, String e, boolean f, String g) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.e = e;
		this.f = f;
		this.g = g;
	}
}
