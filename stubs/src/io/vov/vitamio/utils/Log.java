/*
 * Stand-in for Vitamio's log helper, which can't be had here: writes to android.util.Log under
 * the given tag. The first argument is the message; further arguments are formatted into it
 * with String.format.
 */
package io.vov.vitamio.utils;

public class Log {

	public static void d(String tag, Object... args) {
		android.util.Log.d(tag, message(args));
	}

	private static String message(Object... args) {
		if (args == null || args.length == 0) {
			return "";
		}
		String msg = String.valueOf(args[0]);
		if (args.length == 1) {
			return msg;
		}
		Object[] rest = new Object[args.length - 1];
		System.arraycopy(args, 1, rest, 0, rest.length);
		return String.format(msg, rest);
	}
}
