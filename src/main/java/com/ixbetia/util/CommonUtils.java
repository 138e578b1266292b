package com.ixbetia.util;

/**
 * Small helpers for the UI.
 */
public class CommonUtils {

	/**
	 * Clicks closer together than this, in milliseconds, count as one.
	 */
	private static final long DOUBLE_CLICK_INTERVAL = 500;

	private static long lastClickTime;

	/**
	 * True when this click follows the last one within DOUBLE_CLICK_INTERVAL. Only a click that
	 * is let through restarts the interval.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < DOUBLE_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
