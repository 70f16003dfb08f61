/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging, the push messaging
 * client of Google Play services (not available here). Only the members that
 * com.melmevia.GCMClass calls: getInstance(Context) and register(String...).
 * register() hands out a registration id derived from the app package, the sender
 * ids and a random id kept for the life of the install (in the app's files dir),
 * so the same install asks for the same sender and gets the same id back.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static final String INSTALL_ID_FILE = "gcm_install_id";
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private static GoogleCloudMessaging instance;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GoogleCloudMessaging(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Registers the app for the given senders and returns its registration id.
	 * Like the real client it blocks, so it must not be called on the main thread.
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IOException("MAIN_THREAD");
		}
		StringBuilder senders = new StringBuilder();
		for (String senderId : senderIds) {
			if (senders.length() > 0) {
				senders.append(',');
			}
			senders.append(senderId);
		}
		String seed = context.getPackageName() + "/" + senders + "/" + getInstallId();
		return UUID.nameUUIDFromBytes(seed.getBytes(UTF_8)).toString();
	}

	/** A random id made on first use and kept in the app's files for later calls. */
	private synchronized String getInstallId() throws IOException {
		File file = new File(context.getFilesDir(), INSTALL_ID_FILE);
		if (file.exists()) {
			byte[] bytes = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int read = 0;
				while (read < bytes.length) {
					int n = in.read(bytes, read, bytes.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
				return new String(bytes, 0, read, UTF_8);
			} finally {
				in.close();
			}
		}
		String installId = UUID.randomUUID().toString();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(installId.getBytes(UTF_8));
		} finally {
			out.close();
		}
		return installId;
	}
}
