/*
 * Stand-in for io.fabric.sdk.android.Fabric, the entry point of the crash reporting
 * SDK (not available here). Fabric.with(Context, kits...) is what the app calls; it
 * records that crash reporting was started. isInitialized() is a stand-in member so
 * a test can see that the start happened.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	private static volatile boolean initialized;

	/** Starts crash reporting with the given kits. */
	public static void with(Context context, Object... kits) {
		// Ignores the context and the kits; the real call sets up each kit.
		initialized = true;
	}

	/** @return true once {@link #with(Context, Object...)} has been called */
	public static boolean isInitialized() {
		return initialized;
	}
}
