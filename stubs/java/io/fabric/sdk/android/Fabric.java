/*
 * Stand-in for io.fabric.sdk.android.Fabric, the entry point of the crash reporting
 * SDK (not available here). Fabric.with(Context, kits...) is what the app calls; it
 * records that crash reporting was started and with which kits. isInitialized() is
 * a stand-in member so a test can see that the start happened.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

	private static volatile Fabric singleton;

	private final List<Object> kits;

	private Fabric(Object[] kits) {
		this.kits = Collections.unmodifiableList(new ArrayList<Object>(Arrays.asList(kits)));
	}

	/**
	 * Starts crash reporting with the given kits. Only the first call takes effect,
	 * as with the real SDK.
	 */
	public static Fabric with(Context context, Object... kits) {
		if (singleton == null) {
			synchronized (Fabric.class) {
				if (singleton == null) {
					singleton = new Fabric(kits);
				}
			}
		}
		return singleton;
	}

	/** @return true once {@link #with(Context, Object...)} has been called */
	public static boolean isInitialized() {
		return singleton != null;
	}
}
