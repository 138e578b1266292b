package com.ixbetia.util;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * Paths of the image cache.
 */
public class ImageUtil {

	/**
	 * The cache folder Universal Image Loader keeps its images under: the app's external cache
	 * folder when external storage is usable, the internal one otherwise.
	 */
	public static String getExternalCacheDir(Context context) {
		return StorageUtils.getCacheDirectory(context).getAbsolutePath();
	}
}
