/*
 * Reads a boolean setting from the app's default preferences, returning def when it is absent.
 */
package com.zentenia.lib;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads settings from the default SharedPreferences.
 */
public class SettingsHelper {

	/**
	 * The def value is returned when the key has never been stored.
	 */
	public static boolean getBoolean(Context ctx, String key, boolean def) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(key, def);
	}
}
