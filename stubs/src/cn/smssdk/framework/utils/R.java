/*
 * Stand-in for the SMSSDK SMS verification SDK's resource helper, which can't be had here:
 * looks up a string resource id by name in the calling app's package.
 */
package cn.smssdk.framework.utils;

import android.content.Context;

public class R {

	/** 0 when the app has no string of that name */
	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string",
				context.getPackageName());
	}
}
