/*
 * Stand-in for Fabric's prioritized task (io.fabric.sdk.android.services.concurrency.PriorityCallable)
 * under its obfuscated name a.a.a.a.a.c.t: a Callable that tells its priority with b().
 */
package a.a.a.a.a.c;

import java.util.concurrent.Callable;

public abstract class t implements Callable<Object> {

	public abstract p b();
}
