package com.ixbetia.service;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

/**
 * File helpers for the external storage. The instance methods take paths relative to the external
 * storage root, e.g. "/IxbeTia/Song/x.mp3".
 */
public class FileUtil {

	/**
	 * 外部存储根目录
	 */
	private String SDPATH;

	public FileUtil() {
		SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 在SD卡上创建文件
	 */
	public File createSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录(包括上级目录)
	 */
	public File createSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		dir.mkdirs();
		return dir;
	}

	/**
	 * 判断SD卡上的文件是否存在
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 删除目录下的文件(不删除目录本身). The path is absolute.
	 */
	public static void deleteFilesByDirectory(String directory) {
		if (directory == null) {
			return;
		}
		File dir = new File(directory);
		if (dir.exists() && dir.isDirectory()) {
			for (File item : dir.listFiles()) {
				item.delete();
			}
		}
	}

	/**
	 * SD卡剩余空间(字节), -1 when no SD card is mounted.
	 */
	public static long getAvailableExternalMemorySize() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		}
		return -1;
	}
}
