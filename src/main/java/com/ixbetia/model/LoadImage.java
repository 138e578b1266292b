/*
 * Wraps a single Bitmap passed in at construction.
 */
package com.ixbetia.model;

import android.graphics.Bitmap;

public class LoadImage {
	Bitmap mBitmap;

	public LoadImage(Bitmap bitmap) {
		super();
		this.mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

}
