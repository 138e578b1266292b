package com.ixbetia.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixbetia.config.Define;
import com.ixbetia.down.DowningMusicItem;
import com.ixbetia.model.Classification;
import com.ixbetia.model.Music;
import com.ixbetia.model.Playlist;
import com.ixbetia.service.MPlayerService;
import com.ixbetia.service.PlayEvent;
import com.ixbetia.service.PlayMusicListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The application. It holds what the screens and services share: the preferences, the player the
 * MPlayerService publishes, the HTTP client and the download list.
 */
public class MusicApplication extends Application {

	private static MusicApplication instance;

	/** The app's preferences, the same default preferences SharePersistent uses. */
	public static SharedPreferences sp;

	public static boolean updateFlag = false;

	/** Whether the loading dialog may show while a track starts. */
	public static boolean isShowDialog = false;

	/** The connection state read at start, then by Utility.isNetworkAllowed and, before a song plays, PlayMusic. */
	public static Define.NetWorkState CURRENT_NET_STATE;

	private static EncryptionUtil encrypt = new EncryptionUtil();

	/** Category lists already loaded, by menu type. */
	private static Map<String, List<Music>> categoryLists = new HashMap<String, List<Music>>();

	private static final int CONNECT_TIMEOUT = 10 * 1000;

	private PlayEvent mPlayEvent;

	private PlayMusicListener mPMListener;

	private AsyncHttpClient httpClient = new AsyncHttpClient();

	private List<Classification> mvClassify;

	private boolean downing;

	private DowningMusicItem stopOrStartDownloadMusicItem;

	private List<DowningMusicItem> downloadItems = new ArrayList<DowningMusicItem>();

	private boolean isShareMv;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		CURRENT_NET_STATE = new NetWorkUtils(this).getConnectState(this);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		ImageLoader.getInstance().init(config);
		// every start command the player takes carries an action (a null one throws in onStartCommand)
		startService(new Intent(this, MPlayerService.class).setAction(MPlayerService.ACTION_BIND_LISTENER));
	}

	public static MusicApplication getInstance() {
		return instance;
	}

	public static EncryptionUtil getEncrypt() {
		return encrypt;
	}

	/**
	 * True when the user_logflag preference says the user is logged in.
	 */
	public static boolean checkLogin(Context context) {
		return Define.LOGIN_SUCCESS.equals(SharePersistent.getInstance().getString(context,
				Define.KEY_USER_LOGIN_FLAG, ""));
	}

	/**
	 * Seconds as "mm:ss", e.g. 183 gives "03:03".
	 */
	public static String secondsToString(int seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	public static void recycleBit(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Downloads the image at url. Blocks, so it runs off the main thread. Null when the data is
	 * not an image.
	 */
	public static Bitmap returnBitMap(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(CONNECT_TIMEOUT);
		conn.setDoInput(true);
		try {
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Draws one line of text in the Mongolian font into a bitmap of the given height, as wide as
	 * the text plus x. The baseline starts at (x, y). Notifications show such bitmaps because the
	 * system font has no Mongolian glyphs.
	 */
	public static Bitmap buildTextBitmap(String text, Context context, int height, int textSize,
			int x, int y) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setTypeface(MongolFont.getmongolFont(context));
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.LEFT);
		int width = (int) Math.ceil(paint.measureText(text)) + x;
		Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawText(text, x, y, paint);
		return bitmap;
	}

	/**
	 * The cached category list of a menu type, or null when none was loaded.
	 */
	public static List<Music> getCategoryList(String type) {
		return categoryLists.get(type);
	}

	public static void setCategoryList(String type, List<Music> list) {
		categoryLists.put(type, list);
	}

	/**
	 * The playlist the player holds, or null when there is no player or no playlist.
	 */
	public Playlist fetchPlaylist() {
		return mPlayEvent == null ? null : mPlayEvent.getPlaylist();
	}

	public void setPlayMusic(PlayEvent playEvent) {
		mPlayEvent = playEvent;
	}

	public PlayEvent getPlayEventInterface() {
		return mPlayEvent;
	}

	public void setPMListener(PlayMusicListener listener) {
		mPMListener = listener;
		// the player service takes the shown screen's listener on its "bind_listener" command
		startService(new Intent(this, MPlayerService.class).setAction(MPlayerService.ACTION_BIND_LISTENER));
	}

	public PlayMusicListener fetchPMListener() {
		return mPMListener;
	}

	/**
	 * True while the app's process is in the foreground, i.e. one of its screens is shown.
	 */
	public boolean isRun() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.pid == android.os.Process.myPid()) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	public AsyncHttpClient getHttpClient() {
		return httpClient;
	}

	public List<Classification> getMvClassify() {
		return mvClassify;
	}

	public void setMvClassify(List<Classification> mvClassify) {
		this.mvClassify = mvClassify;
	}

	public void setDowning(boolean downing) {
		this.downing = downing;
	}

	public DowningMusicItem getStopOrStartDownloadMusicItem() {
		return stopOrStartDownloadMusicItem;
	}

	public void setStopOrStartDownloadMusicItem(DowningMusicItem item) {
		this.stopOrStartDownloadMusicItem = item;
	}

	/**
	 * The download list the download service last published; never null.
	 */
	public List<DowningMusicItem> getDownloadItems() {
		return downloadItems;
	}

	public void setDownloadItems(List<DowningMusicItem> items) {
		downloadItems = items != null ? items : new ArrayList<DowningMusicItem>();
	}

	public void setIsShareMv(boolean isShareMv) {
		this.isShareMv = isShareMv;
	}
}
