/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging, the push messaging
 * client of Google Play services (not available here). Only the members that
 * com.melmevia.GCMClass calls: getInstance(Context) and register(String...), which
 * hands out a new registration id for the app and its senders.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/** Registers the app for the given senders and returns its registration id. */
	public String register(String... senderIds) throws IOException {
		// Never throws and builds the id locally, unlike the real client, which asks the GCM
		// service.
		return context.getPackageName() + ":" + String.join(",", senderIds) + ":" + UUID.randomUUID();
	}
}
