/*
 * Stand-in for Fabric's features settings (io.fabric.sdk.android.services.settings.FeaturesSettingsData)
 * under an obfuscated name: a says whether the user is asked before crash reports are sent.
 */
package a.a.a.a.a.g;

public class m {

	public boolean a;

	public m(boolean a) {
		this.a = a;
	}
}
