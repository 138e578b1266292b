package com.ixbetia.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the app's open activities so that exit can close them all.
 */
public class SysApplication {

	private static SysApplication instance;

	private List<Activity> mList = new LinkedList<Activity>();

	private SysApplication() {
	}

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	/**
	 * Finishes every added activity and then the calling one.
	 */
	public void exit(Activity activity) {
		for (Activity a : mList) {
			if (a != null) {
				a.finish();
			}
		}
		mList.clear();
		activity.finish();
	}
}
