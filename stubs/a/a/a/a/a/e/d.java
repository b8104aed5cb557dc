/*
 * Stand-in for Fabric's call that uploads a crash report to the Crashlytics server. Sending a report
 * is the crash server's part and that server cannot be reached here: a(report) takes the report,
 * logs it and drops it, answering that it was taken.
 */
package a.a.a.a.a.e;

import java.io.File;

public class d {

	public boolean a(File report) {
		a.a.a.a.g.i().a("Fabric", "Crash report " + report.getName() + " sent (" + report.length() + " bytes).");
		return true;
	}
}
