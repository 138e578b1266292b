package com.ixbetia.config;

import android.os.Environment;

/**
 * 
 * 
 * 含义
 * @ClassName 本地操作相关key
 * 
 * 
 *
 */
public  interface LocalPathConfig {
    //本地文件保存根目录
   public static final String LOCALPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/IxbeTia/";
    //歌曲遍历图片存储的目录
    public final static String LOCALPATH_IMG = LOCALPATH
            + "Art/Artist/Thumb/";
    /**
     * LOCALPATH ends with "/", so subfolders are appended directly. For example, this resolves to
     * "<external storage>/IxbeTia/lrc/". The path is fixed once when the interface is
     * initialized.
     */
    public final static String LOCALPATH_LYRIC = LOCALPATH+"lrc/";// 歌词下载路径
    public final static String LOCALPATH_LSONG = LOCALPATH+"Song/";//歌曲的地址
    public final static String LOCALPATH_CACHE = LOCALPATH+"Cache/";//缓存目录
    public final static String LOCALPATH_UPDATE = LOCALPATH+"Update/";//更新目录
 // 下载的地址
    public final static String LOCALPATH_DOWNLOAD="/IxbeTia/Song/";
}
