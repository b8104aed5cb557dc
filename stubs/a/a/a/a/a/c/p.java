/*
 * Stand-in for Fabric's task priority (io.fabric.sdk.android.services.concurrency.Priority)
 * under its obfuscated name a.a.a.a.a.c.p.
 */
package a.a.a.a.a.c;

public enum p {
	IMMEDIATE
}
