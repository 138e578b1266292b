package com.ixbetia.util;

import android.util.Log;

/**
 * Reports caught exceptions to the log.
 */
public class InfoUtil {

	/**
	 * Logs msg as an error under tag, naming the method it was caught in.
	 */
	public static void setException(String tag, String method, String msg) {
		Log.e(tag, method + ": " + msg);
	}
}
