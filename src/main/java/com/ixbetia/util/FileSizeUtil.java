package com.ixbetia.util;

import java.io.File;

/**
 * Sizes and deletes files on the device.
 */
public class FileSizeUtil {

	/** Size types for getFileOrFilesSize: bytes, KB, MB, GB. */
	private static final int SIZETYPE_B = 1;
	private static final int SIZETYPE_KB = 2;
	private static final int SIZETYPE_MB = 3;
	private static final int SIZETYPE_GB = 4;

	/**
	 * Size of a file, or of everything under a folder, in the unit that type names (1 B, 2 KB,
	 * 3 MB, 4 GB). A path that does not exist has size 0.
	 */
	public static double getFileOrFilesSize(String path, int type) {
		long size = getSize(new File(path));
		switch (type) {
		case SIZETYPE_KB:
			return (double) size / 1024;
		case SIZETYPE_MB:
			return (double) size / (1024 * 1024);
		case SIZETYPE_GB:
			return (double) size / (1024 * 1024 * 1024);
		case SIZETYPE_B:
		default:
			return (double) size;
		}
	}

	private static long getSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}

	/**
	 * Deletes the file at path, if there is one.
	 */
	public static void delFile(String path) {
		File file = new File(path);
		if (file.isFile()) {
			file.delete();
		}
	}
}
