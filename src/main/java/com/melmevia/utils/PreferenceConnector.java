/*
 * Static helpers over one SharedPreferences file named by PREF_NAME in private mode; each write
 * opens a new editor, changes one key and commits it.
 */
package com.melmevia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings (login state, user, sync dates, push registration id)
 * in one private SharedPreferences file. Every read takes the value to return when the key
 * has never been written.
 */
public class PreferenceConnector {

	private static final String PREF_NAME = "melmevia_preferences";
	private static final int MODE = Context.MODE_PRIVATE;

	public static void writeBoolean(Context context, String key, boolean value) {
		// commit writes to disk before returning and blocks the calling thread meanwhile; its
		// boolean result is dropped.
		getEditor(context).putBoolean(key, value).commit();
	}

	public static boolean readBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void writeInteger(Context context, String key, int value) {
		getEditor(context).putInt(key, value).commit();
	}

	public static int readInteger(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static void writeString(Context context, String key, String value) {
		getEditor(context).putString(key, value).commit();
	}

	public static String readString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void removeKey(Context context, String key) {
		// After removal, every read of the key returns the caller's default. This is how logout in
		// LeftMenuFragment makes the login status read as unset.
		getEditor(context).remove(key).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		// The file belongs to the app, not to the Context, so an activity and the application see
		// the same values.
		return context.getSharedPreferences(PREF_NAME, MODE);
	}

	private static SharedPreferences.Editor getEditor(Context context) {
		return getPreferences(context).edit();
	}
}
