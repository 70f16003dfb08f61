/*
 * Decides whether this install needs a new push registration id and, when it does, gets one on a
 * background thread. registerOnGCM compares the two stored preferences with the installed version
 * code from getAppVersionCode and returns early when both match. Otherwise it starts a worker that
 * registers with the project id and writes the id and the version back. Those two writes are what
 * stop the next call from registering again.
 */
package com.melmevia;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.PreferenceConnector;

import java.io.IOException;

/**
 * Registers the install for push messages. The registration id is stored under
 * key_registration_id (the server gets it as the unique identifier of the device) together with
 * the app version code under key_app_version_number; a new id is asked for only when none is
 * stored or the app has been updated since.
 */
public class GCMClass {

	private Context context;

	public GCMClass(Context context) {
		// The application context is kept, so the worker thread holds no reference to the calling
		// screen.
		this.context = context.getApplicationContext();
	}

	/**
	 * Asks for a registration id in the background unless one is stored for this app version.
	 */
	public void registerOnGCM() {
		String registrationId = PreferenceConnector.readString(context,
				context.getString(R.string.key_registration_id), "");
		// -1 is the default when no version was stored, so a first run never matches the installed
		// version code.
		int storedVersionCode = PreferenceConnector.readInteger(context,
				context.getString(R.string.key_app_version_number), -1);
		// Final so the worker can capture it; the stored version is the one read before
		// registering started.
		final int currentVersionCode = getAppVersionCode();

		// Both conditions must hold. For example, an id stored with version 5 while version 6 is
		// installed still registers again.
		if (!registrationId.equals("") && storedVersionCode == currentVersionCode) {
			return;
		}

		// Registration blocks on the network, so it runs off the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
					String newRegistrationId = gcm.register(context.getString(R.string.project_id));
					// The id and version are written only after register returns, so a failed call
					// leaves the old values in place.
					PreferenceConnector.writeString(context,
							context.getString(R.string.key_registration_id), newRegistrationId);
					PreferenceConnector.writeInteger(context,
							context.getString(R.string.key_app_version_number), currentVersionCode);
					CommonUtils.getLogs("Registered for push messages: " + newRegistrationId);
				} catch (IOException e) {
					// Nothing is stored, so the next start of the login screen tries again.
					e.printStackTrace();
				}
			}
		}).start();
	}

	private int getAppVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Looking up the app's own package is not expected to fail, so the checked exception
			// becomes an unchecked one.
			throw new IllegalStateException("Own package not found", e);
		}
	}
}
