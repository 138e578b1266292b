/*
 * Holds app-wide constants: intent and preference keys, server result codes, request codes,
 * collection and sort type codes, query-string fragments, a network-state enum and two
 * image-loading option sets. Fields in an interface are implicitly public static final, so every
 * value here is fixed once the interface is initialized, including the ones declared without
 * final. Initializing the interface also builds options, which reads a rounded-corner radius
 * resource through MusicApplication.getInstance(), so Define must first be touched only once that
 * call can return resources. options shows the singer placeholder with rounded corners, and
 * options1 shows the video placeholder with square corners (radius 0); both cache in memory and on
 * disk and honor EXIF orientation.
 */
package com.ixbetia.config;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixbetia.R;
import com.ixbetia.util.MusicApplication;

/**
 * 
 * 
 * 含义
 * @ClassName定义config变量
 * 
 * 
 *
 */
public interface Define
{
    /**
     * Still final and static, because interface fields are implicitly so.
     */
    public static  String FROM_KEY = "from";
    
    
    public final static String PLAYLIST_INTENT_MUSIC_ID_VALUE_NAME = "PLAYLIST_INTENT_MUSIC_ID_VALUE_NAME";
    
    public final static String CHANGE_LANGUNGE = "change_lang";
    
    /**
     * These codes are strings, so they are matched as text: ITEM_TYPE "4" is a channel type, and
     * the C_ collection codes skip "4", going 1, 2, 3, 5.
     */
    public final static String ITEM_TYPE ="4";//频道类型 4:music_id
    public static final String C_MUSIC_ID = "1";//收藏类型 1.单曲id
    public static final String C_SINGER_ID = "2";//收藏类型 2.歌手id
    public final static String C_ALBUM_ID = "3";//收藏类型 3.专辑id
    public final static String C_MV_ID = "5";  //收藏类型  5:视频
    /**
     * Sort codes 1 to 4 select ordering by clicks, comments, collections or update time.
     */
    public static final String ORDERBY_CLICKNUM = "1";//排序 1.点击数
    public static final String ORDERBY_RECNUM = "2";//排序 2.评论数
    public final static String ORDERBY_COLLECTNUM = "3";//排序  3.收藏数
    public final static String ORDERBY_UPDATETIME = "4";//排序  4.更新时间
    /**
     * AD_RECOMMEND and AD_LINK_OUTSIDE are both "1", and AD_VEDIO_RECOMMEND and AD_ONLINE are both
     * "2", so a value can only be told apart by which field it was read from.
     */
    public final static String AD_RECOMMEND = "1";//推荐 video  2:在线 video 
    public final static String AD_VEDIO_RECOMMEND = "2";// 2:在线 video 
    public final static String AD_LINK_OUTSIDE = "1";//链接类型   0:内部 1:外部  跳转 url
    public final static String AD_ONLINE = "2";
    public final static String SMS="123456";
    public final static String POSITION="position";//保存播放的位置
    /**
     * Login result flags are text: "y" for success and "n" for failure.
     */
    public static final String LOGIN_SUCCESS = "y";// 表示登陆成功
    public static final String LOGIN_FAILED = "n";// 表示登陆失败
    public static final String USER_PHONE = "Phone";// 用户名
    public static final String USER_PASSWORD = "Password";// 用户密码
    /**
     * RESULT_MSG and RESULT_STATE are keys in a server reply; RESULT_SUCCESS "1" and RESULT_FAILD
     * "0" are the values read under RESULT_STATE.
     */
    public static final String RESULT_MSG = "msg";// 返回的消息
    public static final String RESULT_OK = "ok";// 表示服务器有返回
    public static final String RESULT_STATE = "state";// 0失败
    public static final String RESULT_SUCCESS = "1";// 有返回数据
    public static final String TITLE_KEY = "title";
    public static final String SELECTID_KEY = "selectid";
    // 获取软件版本名称
    public final static String VERSION_NAME = "/version_name=";
    // 获取Android系统版本
    public final static String PHONE_SYSTEM_VERSION = "/system_version=";
    // 获取Android手机型号
    public final static String PHONE_MODEL = "/model=";
    // 获取ndroid版本SDK
    public final static String PHONE_SDK_VERSION = "/sdk_version=";
    // 获取手机服务商信息
    public final static String PHONE_SERVER = "/server=";
    // 手机的IMEI
    public final static String PHONE_IMEI = "/imei=";
    // 当前用户登录状态
    public static final String KEY_USER_LOGIN_FLAG = "user_logflag";
    public final static String CURRENT_STATE_VIDEO = "current_state";
    // 记住密码
    public static final String REMPASSWORD = "RemPassword";
    // 用户登录成功后的ID值
    public static final String LOGIN_USERID = "UserId";
    public static final String SOUND_MODE = "soundMoude";
    public final static String MUSIC = "music";
    public final static String VIDEO = "video";
    //请求失败
    public static final String RESULT_FAILD = "0";
    // 请求码
    public static final int INTENT_QUESTCODE = 200;
    // 返回成功
    public static final int INTENT_ONRESULT_BACK_SUCCESS = 201;
    // 返回失败
    public static final int INTENT_ONRESULT_BACK_FAILURE = 202;
    // 页面请求码
    public static final int DOWNLOAD_INTENT_REQUESTCODE = 100;
    /**
     * Page request codes run from 100 to 105 and stay apart from the 200 to 203 range used for
     * result and dialog codes, so a returned result can be routed by its code alone.
     */
    public static final int FAVORITE_INTENT_REQUESTCODE = 101;
    public static final int HITTORY_INTENT_REQUESTCODE = 102;
    public static final int PLAYMUSIC_INTENT_REQUESTCODE = 103;
    public static final int PLAYMLIST_INTENT_REQUESTCODE = 104;
    public static final int HISTORYLIST_INTENT_REQUESTCODE = 105;
    // 语言设置Mongol
    public final static String LANGUAGE_MO = "mo";
    public final static int LOAD_NOTI_IMAGE = 10003;
    /**
     * Same key text as RESULT_STATE, so both read the "state" field.
     */
    public final static String MV_STATE = "state";
    /** 根据类名 */
    public final static String CLASS_NAME = "/class=";
    /** 方法名 */
    public final static String METHOD = "/method=";
    /** 异常名 */
    public final static String EXCEPTION_NAME = "/exception_name=";
    /**
     * Keys that name what to load: album, song, singer or video.
     */
    public final static String LOAD_ALBUM = "load_album";
    public final static String LOAD_SONG = "load_song";
    // 退出登录对话框
    public final static int LOGIN_OUT_DIALOG = 203;
    public final static String LOAD_SINGER = "load_singer";
    public final static String LOAD_VIDEO = "load_video";
    public final static String PHONE_NUMBER="phone";
    public final static String NETWORK_IMAGES = "Network_Images";
    public final static String NETWORK_LYRICS = "Network_Lyrics";
    public final static String NETWORK_SONG = "Network_Song";
    /*** 参数名 **/
    public final static String SIZES = "sizes";
    // ALBUM（专辑）
    public final static int Online_Album = 3;
    // SINGER（歌手）
    public final static int Online_Singer = 2;
    // MUSIC（音乐）
    public final static int Online_Song = 1;
    // MV（视频）
    public final static int Online_MV = 4;
    // 本地列表意图接受者
    public static final String LOCAL_INTENT_NAME_HISTORY = "local_intent_name_history";
    public static final String LOCAL_INTENT_NAME_DOWNLOAD = "local_intent_name_download";
    public static final String LOCAL_INTENT_NAME_FAVORITE = "local_intent_name_favorite";
    public static final String LOCAL_INTENT_NAME = "local_intent_name";
    // 广播接受者标识
    public final static String PLAYMUSIC_INTENT_NAME = "playmusic_intent_name";
    // 广播接受者标识·PlayMusicActivity用的
    public final static String PLAYMUSIC_INTENT_NAME_PLAYMUSIC = "playmusic_intent_name_playmusic";
    /**
     * Fixed at false, so any branch gated on DEVELOPER_MODE stays off.
     */
    public final static boolean DEVELOPER_MODE =false;//开发人员选项
    /**
     * Download states 1 to 3: can download, stopped, already downloaded.
     */
    public final static int download = 1;// 可以下载
    public final static int cancelDownload = 2;// 停止下载
    public final static int downloaded = 3;// 已下载
    public static final String LIVE_ID="videoid";
    // 服务间通信的广播标识
    public final static String myReceiver = "com.example.test0918.myReceiver";
    /**文件的总长度*/
    public static int fileLength = 0;
    public static final String LIVE_PAY_STATE="0";
    public static final String LIVE_USERID="userid";
    // 图片加载设置 
    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.singer) // 设置图片在下载期间显示的图片
            .showImageForEmptyUri(R.drawable.singer)// 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.singer) // 设置图片加载/解码过程中错误时候显示的图片
            .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
            .considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(MusicApplication.getInstance().getResources().getInteger(R.integer.img_round_size)))// 弧角幅度
            .build();
    // 图片加载设置 
    public static DisplayImageOptions options1 = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.mv_default) // 设置图片在下载期间显示的图片
            .showImageForEmptyUri(R.drawable.mv_default)// 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.mv_default) // 设置图片加载/解码过程中错误时候显示的图片
            .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
            .considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(0))// 弧角幅度
            .build();
    /**
     * The nested enum is implicitly static, so it is used as Define.NetWorkState without an
     * instance.
     */
    public static enum NetWorkState{
        WIFI,MOBILE,NONE
    }
    
    /*********************************membership********************************/
    
    public static final String PAY_NUMBER="20170123";
    /**
     * Payment price and body are kept as strings, for example price "1" and body "vip".
     */
    public static final String PAY_PRICE="1";
    public static final String PAY_BODY="vip";
    public static final String PAY_NOTIFY_URL="http://www.musicsite.example";
    
}
