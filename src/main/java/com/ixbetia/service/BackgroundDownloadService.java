/*
 * Downloads songs in the background and shows each download's progress in its own status-bar
 * notification. A bound client calls startTask through the binder, which checks storage and
 * existing files, builds the notification, then hands downFile to a pool of at most three threads.
 * write2SDFromInput copies the URL stream into the song folder. It posts progress, finished or
 * cancelled messages to the handler, which updates or removes the notification on the thread that
 * created the service. A finished file's path is written into the music record and saved to the
 * database.
 */
package com.ixbetia.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixbetia.R;
import com.ixbetia.db.DbHelper;
import com.ixbetia.model.Music;
import com.ixbetia.ui.activity.BaseActivity;
import com.ixbetia.ui.activity.MainActivity;
import com.ixbetia.util.InfoUtil;
import com.ixbetia.util.MusicApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class BackgroundDownloadService extends Service{
	public static final String TAG = "BackgroundDownloadService";
	public static final String STATUS_BAR_COVER_CLICK_ACTION = "delete";
	private NotificationManager mNotificationManager;
	/**
	 * Opens MainActivity when any download notification is tapped; it is built in onCreate, so
	 * setUpNotification relies on onCreate having run.
	 */
	private PendingIntent pt;
	/**
	 * Maximum of the notification progress bar, matching the 0 to 100 percentages that
	 * write2SDFromInput sends.
	 */
	private final int amountProgress = 100 ;// 整个进度
	/**
	 * Thread count of the download pool: a fourth task waits until one of the three running
	 * downloads ends.
	 */
	private final int maxTask = 3;
	private Executor executor ;
	FileUtil fileUtils;
	DbHelper db;
	private URL url = null;
	/**
	 * Holds the title image of the most recently built notification; each new task replaces it,
	 * and onDestroy recycles the last one.
	 */
	private Bitmap bitmap;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Intent intent = new Intent(this, MainActivity.class);  
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
        pt = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);  
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        fileUtils = new FileUtil();
      
        db = new DbHelper(getApplicationContext());
	}

	BroadcastReceiver onClickReceiver = new BroadcastReceiver() {

		/**
		 * 收到删除动作时取消通知栏中的通知
		 **/
		@Override
		public void onReceive(Context context, Intent intent) {

			// Cancels the task's own notification, then every notification the app has posted.
			if (intent.getAction().equals(STATUS_BAR_COVER_CLICK_ACTION)) {
				Task task = (Task) intent.getExtras().get("TASK");

				mNotificationManager.cancel(task.getId());

				mNotificationManager.cancelAll();
				
			}
		}
	};

	@SuppressWarnings("deprecation")
	public void setUpNotification(final Task task) {
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "TengerTal downloading....";
		long when = System.currentTimeMillis();

		// The task keeps this notification so the handler can later change its content view and
		// post it again under the task id.
		Notification mNotification = new Notification(icon, tickerText, when); 
		mNotification.contentIntent = pt;
		task.setNotification(mNotification);

		// The ongoing flag keeps the notification from being swiped away while the download runs.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		final RemoteViews contentView = new RemoteViews(getApplicationContext().getPackageName(),
				R.layout.download_notification_layout);

		bitmap = MusicApplication.buildTextBitmap(task.getName(),
				this,getResources().getInteger(R.integer.backgrounddownloadservice_createBitMap_Height),
				getResources().getInteger(R.integer.backgrounddownloadservice_paint_TextSize)
				,getResources().getInteger(R.integer.backgrounddownloadservice_paint_drawText_floatX)
				,getResources().getInteger(R.integer.backgrounddownloadservice_paint_drawText_floatY));
		contentView.setImageViewBitmap(R.id.fileName, bitmap);

		try {
			if (task.getIcon() != null) {
				// The cover image is fetched on its own thread; the placeholder set below is what
				// the first notify shows, and a fetched image appears only when the handler posts
				// this notification again with a progress update.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String img_path = task.getIcon();
						// The head image stays in this thread's own variable: the bitmap field holds
						// the title line that the notification shows.
						Bitmap head = null;
						try {
							head = MusicApplication.returnBitMap(img_path);
							
						} catch (Exception e) {
							MusicApplication.recycleBit(head);
							InfoUtil.setException("BackgroundDownloadService", "setUpNotification()", e.getMessage());
							contentView.setImageViewResource(R.id.down_imageHead,
									R.drawable.singer);
							return;
						}
						contentView.setImageViewBitmap(
								R.id.down_imageHead, head);
					}
				}).start();
				contentView.setImageViewResource(R.id.down_imageHead,
				R.drawable.singer);
				
			} else {
				contentView.setImageViewResource(R.id.down_imageHead,
						R.drawable.singer);
			}
		} catch (Exception e) {
			MusicApplication.recycleBit(bitmap);
			InfoUtil.setException("BackgroundDownloadService", "setUpNotification()", e.getMessage());
			contentView.setImageViewResource(R.id.down_imageHead,
					R.drawable.singer);
		}

		mNotification.contentView = contentView;

		Log.d("获取通知栏的信息", "noti " + task.getId() + "通知栏 = " + mNotification);

		// The notification id is the music id, so the handler and the receiver find it again
		// through task.getId().
		mNotificationManager.notify(task.getId(), mNotification);
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// obj is the Task that write2SDFromInput attached, and what is one of the Const codes.
			Task task = (Task) msg.obj;

			switch (msg.what) {
			case Const.download:

				if (task != null) {

					try {
						RemoteViews contentView_down = task.getNotification().contentView;

						contentView_down.setTextViewText(R.id.rate,
								task.getProgress() + "%");

						contentView_down
								.setProgressBar(R.id.progress, amountProgress,
										task.getProgress(), false);

						mNotificationManager.notify(task.getId(),
								task.getNotification());
					} catch (Exception e) {
						InfoUtil.setException("BackgroundDownloadService", "login()", e.getMessage());
						Log.d(TAG, "handleMessage = " + e.getMessage());
					}
				}
				break;
			// Failed and finished downloads both just remove the notification.
			case Const.cancelDownload:

				mNotificationManager.cancel(task.getId());

				break;
			case Const.downloaded:
				mNotificationManager.cancel(task.getId());
				break;
			}
		}
	};

	private Binder binder = new BackgroundDownloadBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * 通过Binder实现调用者(Client)与Service之间的通信
	 */
	public class BackgroundDownloadBinder extends Binder {		
		/**
		 * Checks run in order: storage unavailable, less than 5120 free, then an existing file for
		 * the same song name. A task is queued only when all of them pass, and each outcome is
		 * reported with a toast.
		 */
		public void startTask(BaseActivity mActivity,final Music music) {
			
			Log.i(TAG, "剩余SD卡存储大小：--"+FileUtil.getAvailableExternalMemorySize());
			
			Long sdCardSurplusSize = FileUtil.getAvailableExternalMemorySize(); //获取剩余SD卡存储的空间
			
			if (sdCardSurplusSize == -1){ //如果返回的为-1，则代表SD卡文件不可用
				mActivity.showShortToast(R.string.sdcard_not_applicable);
			}else if(sdCardSurplusSize < 5120){ //如果SD卡剩余存放空间小于5120，停止下载
				mActivity.showShortToast(R.string.sdcard_space_small);
			}else if(fileUtils.isFileExist("/IxbeTia/Song/"+music.getName()+".mp3")){
				mActivity.showShortToast(R.string.has_down_list);
				
			}else{
				mActivity.showShortToast(R.string.down_list_success);
				final Task task = new Task();
				task.setName(music.getName()+"-"+music.getAuthor());
				task.setId(music.getId());
				task.setIcon(music.getImg());
				
				// The pool is created on first use and reused for every later task.
				if (executor == null) {
					executor = Executors.newFixedThreadPool(maxTask);
				}
				// The notification is posted before the download is queued, so it shows even while
				// the task waits for a free thread.
				setUpNotification(task);

				executor.execute(new Runnable() {
					public void run() {
						downFile(music,task);
					}
				});
			}
		}
	}
	
	/**
	 * Runs on a pool thread. It returns 0 even when the copy fails, because write2SDFromInput
	 * catches its own errors and returns null, and then nothing is saved to the database; -1 comes
	 * only when an exception escapes here.
	 */
	public int downFile(final Music music,final Task task) {
		InputStream is = null;
		try {
			is = getInputStreamFromURL(music.getPath());
			File resultFile = write2SDFromInput(music,task,is);
			//将歌曲信息存入到数据库之中
			if (resultFile != null) {
				music.setPath(resultFile.getPath());
				db.addDownMusic(music);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * 根据URL得到输入流
	 * 
	 * @param urlStr
	 */	
	public InputStream getInputStreamFromURL(String urlStr) {
		HttpURLConnection urlConn = null;
		InputStream is = null;
		try {
			url = new URL(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();
			is = urlConn.getInputStream();
			// Stored in a static shared by all pool threads and read by write2SDFromInput to size
			// progress steps; HttpURLConnection reports -1 when no length is known.
			Const.fileLength = urlConn.getContentLength();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null after printing the trace when the URL is malformed or the connection fails.
		return is;

	}

	/**
	 * 将输入流转化为File
	 * 
	 * @param music
	 * @param task
	 * @param is
	 */
	public File write2SDFromInput(Music music,Task task,InputStream is) {
		File file = null;
		OutputStream os = null;
		// Names that would resolve outside the song folder get no file and no notification update.
		if (!isInsideSongDir("/IxbeTia/Song/"+music.getName()+".mp3")) {
			return null;
		}
		try {
			fileUtils.createSDDir("/IxbeTia/Song/");
			file = fileUtils.createSDFile("/IxbeTia/Song/"+music.getName()+".mp3");
			os = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int temp=0;
			int allRead =0;
			int currentIndex = 0;
			int total = 0;
			// One step is a hundredth of the length, and a message goes out only when allRead
			// crosses into a new step. With 1,000,000 bytes, total is 10,000; after 25,000 bytes k
			// is 2, so 2% is posted once rather than on every 1024-byte read.
			total = Const.fileLength/ 100;
			while ((temp = is.read(buffer)) != -1) {
				os.write(buffer, 0, temp);
				allRead += temp;
				// Without a length of at least 100 bytes there are no steps, and no progress is sent.
				int k = total > 0 ? allRead/total : currentIndex;				
				if(k !=currentIndex){
					// This is the percentage of bytes read. It is capped at 100 in case more data
					// arrives than the header reported.
					int now = (int) ((allRead+0.0f) / Const.fileLength * 100);
					if(now > 100){
						now = 100;
					}
					task.setProgress(now);
					task.setStatus(Const.download);

					Message msg = handler.obtainMessage(task.getStatus(),task);
					handler.sendMessage(msg);
					currentIndex = k;
				}
				
				Thread.sleep(10);
			}
			// Reaching the end of the stream marks the task finished, which makes the handler
			// remove its notification.
			task.setStatus(Const.downloaded);

			Message msg = handler.obtainMessage(task.getStatus(),task);

			handler.sendMessage(msg);
			os.flush();

		} catch (Exception e) {
			// A failed transfer (no stream, or a read or write error) takes its notification
			// down and leaves no partial file, so a retry is not refused as already downloaded.
			task.setStatus(Const.cancelDownload);
			handler.sendMessage(handler.obtainMessage(task.getStatus(), task));
			if (file != null) {
				file.delete();
			}
			return null;
		} finally {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Resolves ".." and similar parts before comparing. A song name of "../x" gives /IxbeTia/x.mp3
	 * and is refused. The added separator also refuses the folder itself and siblings such as
	 * /IxbeTia/SongX, and any resolution error counts as outside.
	 */
	private static boolean isInsideSongDir(String relativePath) {
		try {
			String base = new File("/IxbeTia/Song/").getCanonicalPath();
			String target = new File(relativePath).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		MusicApplication.recycleBit(bitmap);
	}
}
