package com.ixbetia.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Turns the pages like the faces of a cube: each page rotates about the edge it shares with its
 * neighbour.
 */
public class CubeTransformer implements ViewPager.PageTransformer {

	private static final float MAX_ROTATION = 90f;

	@Override
	public void transformPage(View page, float position) {
		if (position < -1 || position > 1) {
			page.setRotationY(0);
			return;
		}
		page.setPivotX(position < 0 ? page.getWidth() : 0);
		page.setPivotY(page.getHeight() * 0.5f);
		page.setRotationY(MAX_ROTATION * position);
	}
}
