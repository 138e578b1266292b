/*
 * Stand-in for Tencent MTA statistics, which can't be had here. Nothing is reported anywhere:
 * each event is kept in the public list EVENTS (so a test can see it arrived) and logged with
 * android.util.Log when StatConfig debug is enabled. Entries read "trackCustomEvent:<id>:[args]",
 * "onResume:<context class>" and "onPause:<context class>".
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StatService {

	private static final String TAG = "StatService";

	public static final List<String> EVENTS = Collections
			.synchronizedList(new ArrayList<String>());

	public static void trackCustomEvent(Context context, String eventId,
			String... args) {
		record("trackCustomEvent:" + eventId + ":" + Arrays.toString(args));
	}

	public static void onResume(Context context) {
		record("onResume:" + context.getClass().getName());
	}

	public static void onPause(Context context) {
		record("onPause:" + context.getClass().getName());
	}

	private static void record(String event) {
		EVENTS.add(event);
		if (StatConfig.isDebugEnable()) {
			Log.d(TAG, event);
		}
	}
}
