package com.ixbetia.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The Mongolian font from the app's assets, loaded once and shared.
 */
public class MongolFont {

	private static final String FONT_PATH = "fonts/Menksoft2012.ttf";

	private static Typeface mongolFont;

	public static synchronized Typeface getmongolFont(Context context) {
		if (mongolFont == null) {
			mongolFont = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
		}
		return mongolFont;
	}
}
