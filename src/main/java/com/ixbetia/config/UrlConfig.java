/*
 * Collects the server addresses the app calls. Most endpoints are built by appending a script name
 * that ends in "?" to one of two base paths, so callers append the query parameters straight after
 * it.
 */
package com.ixbetia.config;

/**
 * 
 * 
 * 含义
 * @ClassName 网络请求url 
 * 
 * 
 *
 */
public interface UrlConfig {
    //在线视频地址
    public  String ONLINE_VIDEO="http://tch.musicsite.example/mv/20160708/wap.aspx";
    public static final String Server_Path = "http://www.musicsite.example/api/AppServerInterfaces.ashx";//资源服务器地址
    public static final String UPDATE_URL  ="http://www.musicsite.example/";  //app更新检测地址
    public static final String MUSIC_PATH_API= "http://api.musicsite.example/main.ashx"; //歌曲api地址
    /**
     * Both bases end with "/", so MUSIC_PATH, for example, is this base followed by
     * "mo_music.do?".
     */
    public static final String MONGOL_BASE_PATH ="http://appapi.musicsite.example/api/momusic/getInfo/";//apiBase地址
    public static final String BASE_NEW_PATH ="http://api.musicsite-cn.example/api/music/getInfo/";//新apiBase地址
    /**
     * Built on the newer base, unlike the endpoints further down, which use MONGOL_BASE_PATH.
     */
    public static final String PATH_API_New=BASE_NEW_PATH+"music.do?";//首页地址
    /**
     * Points at "other.do?" on the newer base; CATEGORY_LIST uses the same script on
     * MONGOL_BASE_PATH, so the two are different endpoints.
     */
    public static final String CLASSIFICATION_PATH= BASE_NEW_PATH+"other.do?";//分类
   
    //软件包下载地址
    public static final String URL_APP_UPLOAD="http://www.musicsite.example/phone_down/App-MO_MusicPlayerOld.apk"; 
    /**
     * The current package; URL_APP_UPLOAD names an older one, and URL_CHECK_UPLOAD is the version
     * check.
     */
    public static final String URL_UPLOAD="http://www.musicsite.example/phone_down/App-MO_MusicPlayer.apk"; //软件包下载地址
    public static final String URL_CHECK_UPLOAD="http://www.musicsite.example/api/MongolAppVer.aspx";//更新检测地址
    public static final String URL_IC_LAUNCHER="http://appapi.musicsite.example/images/mo_launcher.png";//图标地址
    public static final String URL_DOWNLOAD_APP="http://mobi.musicsite.example/Phone_Down.htm";//下载
    
    public static final String MUSIC_PATH=MONGOL_BASE_PATH+"mo_music.do?";//首页歌曲
    public static final String SINGER_PATH=MONGOL_BASE_PATH+"mo_celebrity.do?";//首页歌手
    public static final String MV_PATH=MONGOL_BASE_PATH+"mo_mv.do?";//首页视频
    public static final String ALBUM_PATH=MONGOL_BASE_PATH+"mo_album.do?";//首页专辑
    public static final String SEARCH_PATH=MONGOL_BASE_PATH+"search.do?";//搜索
    public static final String USER_PATH=MONGOL_BASE_PATH+"users.do?";//用户操作相关
   
    
    public static final String COLLECT_PATH=MONGOL_BASE_PATH+"mycollect.do?";//收藏相关
    public static final String AD_PATH=MONGOL_BASE_PATH+"ad.do?";//广告相关
    public static final String CATEGORY_LIST= MONGOL_BASE_PATH+"other.do?";//分类查询
    
    /**
     * LIVE_PAY_PATH is an API endpoint on the base path, while PAY_LIVE_API is a fixed page
     * address.
     */
    public static final String LIVE_PAY_PATH=MONGOL_BASE_PATH+"live_pay.do?";//支付相关
    public static final String PAY_LIVE_API="http://www.musicsite.example/Pay_Live_Interfaces/payWap.aspx";//支付地址
    public static final String Music_Path_New="http://www.musicsite.example/api/GetInfoTest.ashx";//歌曲新接口
    
}
