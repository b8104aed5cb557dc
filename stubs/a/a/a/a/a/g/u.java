/*
 * Stand-in for Fabric's settings access (io.fabric.sdk.android.services.settings.Settings.SettingsAccess)
 * under its obfuscated name a.a.a.a.a.g.u: b(settingsData) reads what it needs from the settings.
 */
package a.a.a.a.a.g;

public interface u {

	Object b(x settingsData);
}
