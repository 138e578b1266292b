/*
 * A stateless, lazily created singleton over the default shared preferences. Each call looks up
 * the preferences through the context it is given, so any context of the app works. Each put
 * writes with commit(), so the value is on disk by the time the call returns.
 */
package com.ixbetia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's preferences. They are the same default preferences that
 * MusicApplication.sp holds.
 */
public class SharePersistent {

	private static SharePersistent instance;

	private SharePersistent() {
	}

	/**
	 * Synchronized so that two threads calling it first at the same moment still end up with one
	 * instance.
	 */
	public static synchronized SharePersistent getInstance() {
		if (instance == null) {
			instance = new SharePersistent();
		}
		return instance;
	}

	private SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public void putString(Context context, String key, String value) {
		// commit() writes to disk on the calling thread and blocks until the write is done, so an
		// immediate getString on any context sees the new value.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public void putBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public int getInt(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public void putInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}
}
