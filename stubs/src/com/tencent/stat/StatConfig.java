/*
 * Stand-in for Tencent MTA statistics (its settings), which can't be had here. StatService logs
 * the events it records only while debug is enabled.
 */
package com.tencent.stat;

public class StatConfig {

	private static volatile boolean debugEnable = false;

	public static void setDebugEnable(boolean enable) {
		debugEnable = enable;
	}

	public static boolean isDebugEnable() {
		return debugEnable;
	}
}
