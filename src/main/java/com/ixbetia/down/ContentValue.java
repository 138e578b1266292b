/*
 * Shared int codes for download states and download commands, plus three string keys, all
 * compile-time constants that Java inlines into any class using them, so dependent classes must be
 * recompiled after a value changes.
 */
package com.ixbetia.down;

public interface ContentValue {
	/**最初状态 -1*/
	public static final int ERROR_CODE = -1;
	public static final String SERVICE_TYPE_NAME = "musicdown_servicetype";
	public static final String DOWNLOAD_TAG_BY_INTENT = "downloadurl";
	public static final String CACHE_DIR = "cacheDir";
	/**从服务器请求一开始的状态0*/
	public static final int DOWNLOAD_STATE_NONE = 0;
	/**下载中2*/
	public static final int DOWNLOAD_STATE_DOWNLOADING = 2;
	/**暂停下载3*/
	public static final int DOWNLOAD_STATE_SUSPEND = 3;
	/**等待下载4*/
	public static final int DOWNLOAD_STATE_WATTING = 4;
	/**下载失败5*/
	public static final int DOWNLOAD_STATE_FAIL = 5;
	/**下载成功6*/
	public static final int DOWNLOAD_STATE_SUCCESS = 6;
	/**开始下载7***/
	public static final int DOWNLOAD_STATE_START = 7;
	/**删除8***/
	public static final int DOWNLOAD_STATE_DELETE = 8;
	/**清除下载记录9***/
	public static final int DOWNLOAD_STATE_CLEAR = 9;
	/**开始下载单曲10***/
	public static final int START_DOWNLOAD_LOADITEM = 10;
	/**所有item暂停下载11***/
	public static final int START_DOWNLOAD_ALLSUSPEND = 11;
	/**点击排除联网下载顶按键12***/
	public static final int DOWNLOAD_STATE_EXCLOUDDOWNLOAD = 12;
	/**开始所有下载13**/
	public static final int START_DOWNLOAD_ALLSTART = 13;
	/**开始下载音乐**/
	public static final int START_DOWNLOAD_MUSIC = 99;

}
