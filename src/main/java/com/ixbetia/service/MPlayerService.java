/*
 * Runs music playback in the background. onCreate builds a PlayMusic player, publishes it to the
 * application object, restores the saved playlist and starts listening for phone calls. Start
 * commands carry play, pause, next, prev, stop or bind_listener actions. Every action other than
 * stop and bind_listener first syncs the player with the application's current playlist. The
 * player reports to a local listener, which shows the track in an ongoing notification, handles a
 * loading dialog and forwards each event to a remote listener fetched from the application.
 * Notification buttons send package-scoped broadcasts carrying a per-instance token, which the
 * registered receiver checks before acting.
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
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.ixbetia.R;
import com.ixbetia.config.Define;
import com.ixbetia.config.LocalPathConfig;
import com.ixbetia.db.DbHelper;
import com.ixbetia.model.Music;
import com.ixbetia.model.Playlist;
import com.ixbetia.ui.activity.MainActivity;
import com.ixbetia.util.InfoUtil;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.widget.FlippingLoadingDialog;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放音乐后台服务
 */
@SuppressLint("HandlerLeak")
public class MPlayerService extends Service {
	/**
	 * Actions dispatched in onStartService; the values of play, next and prev equal the literals
	 * that the notification receiver matches.
	 */
	public static final String ACTION_PLAY = "play";

	public static final String ACTION_BIND_LISTENER = "bind_listener";

	public static final String ACTION_STOP = "stop";

	public static final String ACTION_PAUSE = "pause";

	public static final String ACTION_NEXT = "next";

	public static final String ACTION_PREV = "prev";

	private static final String TAG = "MPlayerService";

	/**
	 * 通知栏广播跳转状态
	 */
	public static final String STATUS_BAR_COVER_CLICK_ACTION = "delete";

	private static final String EXTRA_ACTION_TOKEN = "action_token";

	/**
	 * 130 random bits written in base 32, at most 26 digits (130 / 5 = 26). Each service instance
	 * gets its own value, so a broadcast carrying another instance's token fails the receiver's
	 * check.
	 */
	private final String mActionToken = new BigInteger(130, new SecureRandom())
			.toString(32);

	/**
	 * Created in onCreate and cleared in onDestroy; it is also published to the application, so
	 * other code shares the same instance.
	 */
	private PlayEvent mPlayer;

	/**
	 * Listener of another component, fetched from the application only on demand: by a play or
	 * bind_listener command, or by a notification next or prev press. Every forward checks it for
	 * null.
	 */
	private PlayMusicListener mRemotePMListener;

	/**
	 * Static, so the value outlives this instance. notific reads it to choose the icon. Play
	 * commands and onTrackPlay set it true, pause sets it false, and the notification's play
	 * button toggles it.
	 */
	private static boolean isPlaying = true;

	/**
	 * Static views of the current notification; null until notific first runs, then replaced with
	 * a new object on every track.
	 */
	private static RemoteViews rView = null;

	private PendingIntent pt;

	private Notification m_Notification;

	private NotificationManager nm;

	private Bitmap bitmap;

	// 通知栏广播是否已注册
	private boolean receiverOn = false;

	private FlippingLoadingDialog mLoadingDialog;

	// 电话管理器
	private TelephonyManager mTelephonyManager;

	// 播放标示位
	private boolean pausedByCall = false;

	// 电话监听
	PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// pausedByCall is set only when a call paused active playback. The end of a call therefore
			// resumes only what the call interrupted, not a track the user paused.
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				// 来电挂断状态
				if (mPlayer != null && pausedByCall) {
					mPlayer.play();
					pausedByCall = false;
				}
			} else if (mPlayer != null && mPlayer.isPlaying()) {
				// 来电状态，或者接听状态
				mPlayer.pause();
				pausedByCall = true;
			}
		}
	};

	// 接收通知栏广播
	BroadcastReceiver onClickReceiver = new BroadcastReceiver() {

		// Broadcasts without this instance's token are dropped before the action is read.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!mActionToken.equals(intent.getStringExtra(EXTRA_ACTION_TOKEN))) {
				return;
			}
			// The delete button stops playback, clears notifications, stops call listening,
			// recycles the title bitmap and then kills the whole process.
			if (intent.getAction().equals(STATUS_BAR_COVER_CLICK_ACTION)) {
				mPlayer.stop();
				nm.cancel(0);
				nm.cancelAll();
				// 解除监听器
				mTelephonyManager.listen(mPhoneStateListener,
						PhoneStateListener.LISTEN_NONE);
				// 回收图片资源
				MusicApplication.recycleBit(bitmap);
				// 杀死进程
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			} else if (intent.getAction().equals("play")) {
				// Toggles on the static isPlaying flag rather than asking the player, then reposts
				// the notification so the new icon shows.
				if (isPlaying) {
					mPlayer.pause();
					rView.setImageViewResource(R.id.image_pause,
							R.drawable.image_play);
					isPlaying = false;

					Log.d("获取播放状态——pause", "PLAYF = " + isPlaying);
				} else {
					mPlayer.play();
					rView.setImageViewResource(R.id.image_pause,
							R.drawable.image_pause);
					isPlaying = true;

					Log.d("获取播放状态——play", "PLAYF = " + isPlaying);
				}
				nm.notify(0, m_Notification);
			} else if (intent.getAction().equals("next")) {
				// With no remote listener held, a press only fetches one and leaves the track
				// unchanged; later presses change track.
				if (mRemotePMListener == null) {
					mRemotePMListener = MusicApplication.getInstance()
							.fetchPMListener();
				} else {
					mPlayer.next();
				}
			} else if (intent.getAction().equals("prev")) {
				if (mRemotePMListener == null) {
					mRemotePMListener = MusicApplication.getInstance()
							.fetchPMListener();
				} else {
					mPlayer.prev();
				}
			}
		}
	};

	/**
	 * Created on the thread that builds the service, so cover bitmaps loaded on worker threads are
	 * applied to the views and notification on that thread.
	 */
	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 更新通知栏歌手图片
			case Define.LOAD_NOTI_IMAGE:
				// msg.obj is null when the cover download failed, and the default singer image is
				// shown instead.
				final Bitmap bitmaps = (Bitmap) msg.obj;
				try {
					if (bitmaps == null) {
						rView.setImageViewResource(R.id.note_music_img_note,
								R.drawable.singer);
					} else {
						rView.setImageViewBitmap(R.id.note_music_img_note,
								bitmaps);
					}
					nm.notify(0, m_Notification);
				} catch (Exception e) {
					InfoUtil.setException(TAG, "login()", e.getMessage());
					Log.d(TAG, "handleMessage = " + e.getMessage());
				}
				break;

			}
		}
	};

	/**
	 * The player and its listener are set up before the saved playlist is opened, and before any
	 * start command arrives, since onStartService calls mPlayer directly.
	 */
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "service onCreate");

		Intent in = new Intent(this, MainActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent before this one is created;
		// SINGLE_TOP reuses a MainActivity already on top when the notification is tapped.
		pt = PendingIntent
				.getActivity(this, 0, in, PendingIntent.FLAG_CANCEL_CURRENT);

		Log.d(TAG, "通知栏服务");
		nm = (NotificationManager) getSystemService(android.app.Activity.NOTIFICATION_SERVICE);
		mPlayer = new PlayMusic(getApplicationContext());
		mPlayer.setListener(mLocalPMListener);
		MusicApplication.getInstance().setPlayMusic(mPlayer);
		// The saved playlist is restored here, where the player is created: on a cold start the
		// launcher screen's onCreate runs before this service exists. An empty list leaves it unset.
		List<Music> savedSongs = new DbHelper(this).getPlayList();
		if (savedSongs.size() != 0) {
			Playlist savedPlaylist = new Playlist((ArrayList<Music>) savedSongs, Playlist.FLAG_SONG_REMOTE);
			mPlayer.openPlaylist(savedPlaylist);
		}
		mLoadingDialog = new FlippingLoadingDialog(this, R.string.loading);
		// 获取电话管理器
		mTelephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 注册电话监听器
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		// A field-based notification that is posted only after notific attaches its content view;
		// the ongoing flag keeps users from clearing it.
		m_Notification = new Notification();
		m_Notification.icon = R.drawable.ic_launcher;
		// 通知栏提示灯光
		m_Notification.defaults = Notification.DEFAULT_LIGHTS;
		m_Notification.flags |= Notification.FLAG_ONGOING_EVENT;
		m_Notification.contentIntent = pt;
		// Removes any leftover notification when the new player is not playing.
		if (!mPlayer.isPlaying()) {
			nm.cancel(0);
			nm.cancelAll();
		}
	}

	/**
	 * The application reference is cleared before stopping, so other code no longer gets this
	 * player. The receiver is unregistered only if notific registered it, because unregistering an
	 * unregistered receiver throws IllegalArgumentException.
	 */
	public void onDestroy() {
		Log.i(TAG, "service onDestroy");
		MusicApplication.getInstance().setPlayMusic(null);
		mPlayer.stop();
		mPlayer = null;
		nm.cancel(0);
		nm.cancelAll();
		// 解除监听器
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		if (receiverOn)
			unregisterReceiver(onClickReceiver);
		super.stopForeground(true);
		// 回收图片资源
		MusicApplication.recycleBit(bitmap);
		super.onDestroy();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		onStartService(intent, startId);
		// All handling is delegated; the return value is the base class default.
		return super.onStartCommand(intent, flags, startId);
	}

	private void onStartService(Intent intent, int startId) {
		Log.i(TAG, "service onStart");

		// The system can deliver a null intent when it restarts a service; nothing is done then.
		if (intent == null)
			return;

		String action = intent.getAction();
		Log.i(TAG, "service action:" + action);

		// stopSelf leads to onDestroy, which clears the remaining state, including the receiver.
		if (action.equals(MPlayerService.ACTION_STOP)) {
			mPlayer.stop();

			this.stopSelf();
			// 取消状态栏
			if (nm != null) {
				nm.cancel(0);
				nm.cancelAll();
				// 回收图片资源
				MusicApplication.recycleBit(bitmap);
			}
		} else if (action.equals(MPlayerService.ACTION_BIND_LISTENER)) {
			mRemotePMListener = MusicApplication.getInstance()
					.fetchPMListener();
		} else {
			// Syncing first makes play, next, prev and pause act on the list the application last
			// set.
			updatePlaylist();

			if (action.equals(MPlayerService.ACTION_PLAY)) {
				mPlayer.play();
				isPlaying = true;
				if (mRemotePMListener == null) {
					mRemotePMListener = MusicApplication.getInstance()
							.fetchPMListener();
				}

			} else if (action.equals(MPlayerService.ACTION_NEXT)) {
				// next and prev leave isPlaying alone; onTrackPlay sets it when the new track
				// starts.
				mPlayer.next();
			} else if (action.equals(MPlayerService.ACTION_PREV)) {
				mPlayer.prev();
			} else if (action.equals(MPlayerService.ACTION_PAUSE)) {
				mPlayer.pause();
				isPlaying = false;

				// Pause from a start command swaps the icon on the existing views. rView is set
				// only after notific() has run once; before that there is no notification to update.
				if (rView != null) {
					rView.setImageViewResource(R.id.image_pause,
							R.drawable.image_play);

					nm.notify(0, m_Notification);
				}
			}
		}
	}

	/**
	 * Called from onTrackPlay for each new track. It rebuilds the views, starts an optional cover
	 * download, renders name and author into a bitmap, wires the four buttons and posts
	 * notification id 0.
	 */
	private void notific(final Music song) {
		// 通知栏
		CharSequence tickerText = getString(R.string.tickerText);
		m_Notification.tickerText = tickerText;

		// The views are rebuilt from scratch for each track, so the icon state must be reapplied
		// from isPlaying.
		rView = new RemoteViews(this.getPackageName(),
				R.layout.musicplay_notify);

		Log.d("获取播放状态", "PLAYF = " + isPlaying);
		if (isPlaying) {
			rView.setImageViewResource(R.id.image_pause,
					R.drawable.image_pause);
		} else {
			rView.setImageViewResource(R.id.image_pause, R.drawable.image_play);
		}
		final String strAuthor;
		// A null author becomes empty, so the title reads "Song---" rather than "Song---null".
		if (song.getAuthor() == null) {
			strAuthor = "";
		} else {
			strAuthor = song.getAuthor();
		}
		// 获取远程图片
		try {
			// An empty image path skips the download and shows the default image. An exception
			// here, for example from a null path, also falls back to the default.
			if (!song.getImg().equals("")) {
				// The download runs off the main thread and posts LOAD_NOTI_IMAGE whether or not
				// it succeeded, so the handler picks the image.
				new Thread(new Runnable() {

					public void run() {
						// The cover stays in this thread's own variable: the bitmap field holds the
						// title line, which the main thread sets and shows.
						Bitmap cover = null;
						try {
							// 子线程中请求网络获取图片
							cover = MusicApplication.returnBitMap(song
									.getImg());
						} catch (Exception e) {
							// 回收图片资源
							MusicApplication.recycleBit(cover);
							InfoUtil.setException(TAG, "setUpNotification()",
									e.getMessage());
							rView.setImageViewResource(R.id.note_music_img_note,
									R.drawable.singer);
						}
						// 主线程中更新bitmap
						Message message = myHandler
								.obtainMessage(Define.LOAD_NOTI_IMAGE);
						message.obj = cover;
						message.sendToTarget();
					}
				}).start();
			} else {
				rView.setImageViewResource(R.id.note_music_img_note,
						R.drawable.singer);
			}
		} catch (Exception e) {
			// 回收图片资源
			MusicApplication.recycleBit(bitmap);
			InfoUtil.setException(TAG, "setUpNotification()", e.getMessage());
			rView.setImageViewResource(R.id.note_music_img_note,
					R.drawable.singer);
		}
		// The title is drawn as an image. Its height, text size and x/y draw offsets come from
		// integer resources.
		bitmap = MusicApplication.buildTextBitmap(song.getName() + "---"
				+ strAuthor, this, this.getResources().getInteger(
				R.integer.mplayerService_createBitMap_Height), this
				.getResources().getInteger(
						R.integer.mplayerService_paint_TextSize), this
				.getResources().getInteger(
						R.integer.mplayerService_paint_drawText_floatX), this
				.getResources().getInteger(
						R.integer.mplayerService_paint_drawText_floatY));

		rView.setImageViewBitmap(R.id.note_player_name, bitmap);

		// Below Honeycomb the delete, pause and next buttons are hidden.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			rView.setViewVisibility(R.id.image_delete, View.GONE);
			rView.setViewVisibility(R.id.image_pause, View.GONE);
			rView.setViewVisibility(R.id.image_next, View.GONE);
		}

		IntentFilter filter;

		// 注册监听广播（同一过滤器逐步加入各按钮动作，全部加入后只注册一次）
		filter = new IntentFilter();
		filter.addAction(STATUS_BAR_COVER_CLICK_ACTION);

		// 给通知栏删除按钮注册广播
		Intent timeIntent = buildActionIntent(STATUS_BAR_COVER_CLICK_ACTION);
		// Request codes 0 to 3 differ per button, so the four broadcasts stay separate
		// PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras, token included, of one that
		// already exists.
		PendingIntent pendButtonIntent = PendingIntent.getBroadcast(this, 0,
				timeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rView.setOnClickPendingIntent(R.id.image_delete, pendButtonIntent);

		// 给通知栏播放和暂停按钮注册广播
		filter.addAction("play");

		Intent playIntent = buildActionIntent("play");
		PendingIntent contentIntent = PendingIntent.getBroadcast(this, 1,
				playIntent, 1 | PendingIntent.FLAG_UPDATE_CURRENT);
		rView.setOnClickPendingIntent(R.id.image_pause, contentIntent);

		filter.addAction("next");

		// 给通知栏下一首按钮注册广播
		Intent nextIntent = buildActionIntent("next");
		PendingIntent contentIntentNext = PendingIntent.getBroadcast(this, 2,
				nextIntent, 2 | PendingIntent.FLAG_UPDATE_CURRENT);
		rView.setOnClickPendingIntent(R.id.image_next, contentIntentNext);

		filter.addAction("prev");
		// The filter holds all four actions here. receiverOn stops later tracks from registering
		// the receiver again, so the first filter stays in use.
		if (!receiverOn)
			this.registerReceiver(onClickReceiver, filter);
		receiverOn = true;

		Intent prevIntent = buildActionIntent("prev");
		PendingIntent contentIntentPrev = PendingIntent.getBroadcast(this, 3,
				prevIntent, 3 | PendingIntent.FLAG_UPDATE_CURRENT);
		rView.setOnClickPendingIntent(R.id.image_prev, contentIntentPrev);

		// notify with id 0 replaces the existing entry with the new views rather than adding a
		// second one.
		m_Notification.contentView = rView;
		nm.notify(0, m_Notification);
	}

	/**
	 * setPackage limits delivery to this app. The token extra lets onClickReceiver reject
	 * broadcasts that did not come from these PendingIntents.
	 */
	private Intent buildActionIntent(String action) {
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA_ACTION_TOKEN, mActionToken);
		return intent;
	}

	/**
	 * Compares object identity, not contents: the application's playlist is opened only when it is
	 * a different instance from the player's.
	 */
	private void updatePlaylist() {
		if (mPlayer.getPlaylist() != MusicApplication.getInstance()
				.fetchPlaylist()) {
			mPlayer.openPlaylist(MusicApplication.getInstance().fetchPlaylist());
		}
	}

	/**
	 * Receives the player's events and forwards each to the remote listener when one is held,
	 * adding service-side work such as the notification, the dialog and lyric cleanup.
	 */
	private PlayMusicListener mLocalPMListener = new PlayMusicListener() {
		@Override
		public void onTrackChanged(Music song) {
			if (mRemotePMListener != null)
				mRemotePMListener.onTrackChanged(song);
		}

		public void onTrackProgress(int progress) {
			if (mRemotePMListener != null)
				mRemotePMListener.onTrackProgress(progress);
		}

		// Shows the dialog only while the app runs and dialogs are enabled. Returns true when no
		// remote listener exists; otherwise it returns the remote listener's answer.
		public boolean onTrackStart() {
			if (MusicApplication.getInstance().isRun()
					&& MusicApplication.isShowDialog)
				showLoadingDialog(MPlayerService.this.getString(R.string.loading));
			return null == mRemotePMListener || mRemotePMListener.onTrackStart();
		}

		public void onTrackBuffering(int progress) {
			if (mRemotePMListener != null)
				mRemotePMListener.onTrackBuffering(progress);
		}

		public void onTrackStreamError() {
			if (mRemotePMListener != null)
				mRemotePMListener.onTrackStreamError();

			if (MusicApplication.getInstance().isRun()
					&& MusicApplication.isShowDialog)
				dismissLoadingDialog();

			// Lyric files in the local lyric directory are deleted on stream error, stop and
			// completion.
			FileUtil.deleteFilesByDirectory(LocalPathConfig.LOCALPATH_LYRIC);
		}

		// 停止播放
		public void onTrackStop() {
			if (mRemotePMListener != null) {
				mRemotePMListener.onTrackStop();
			}

			FileUtil.deleteFilesByDirectory(LocalPathConfig.LOCALPATH_LYRIC);
			
			if (MusicApplication.getInstance().isRun()
					&& MusicApplication.isShowDialog)
				dismissLoadingDialog();
		}

		// Turns loading dialogs off; when a remote listener is held, it also pauses the player
		// returned by MainActivity.getPlayEvent().
		public void onTrackPause() {
			MusicApplication.isShowDialog = false;
			if (mRemotePMListener != null) {
				mRemotePMListener.onTrackPause();
				MainActivity.getPlayEvent().pause();
			}
		}

		// isPlaying is set before notific so the new views show the pause icon; the dialog is
		// re-enabled for the next track start.
		public void onTrackPlay(final Music song) {
			isPlaying = true;
			notific(song);
			if (mRemotePMListener != null) {
				mRemotePMListener.onTrackPlay(song);
			}

			if (MusicApplication.getInstance().isRun()
					&& MusicApplication.isShowDialog)
				dismissLoadingDialog();
			MusicApplication.isShowDialog = true;
		}

		//正常结束
		public void onTrackCompletion() {
			FileUtil.deleteFilesByDirectory(LocalPathConfig.LOCALPATH_LYRIC);
			MusicApplication.isShowDialog = false;
			// Dismisses without the isRun and isShowDialog check used by the other events.
			dismissLoadingDialog();
			if (mRemotePMListener != null) {
				mRemotePMListener.onTrackCompletion();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Shown only if not already showing; a null text keeps the previous label.
	 */
	public void showLoadingDialog(String text) {
		if (text != null)
			mLoadingDialog.setText(text);

		if (!mLoadingDialog.isShowing())
			mLoadingDialog.show();
	}

	public void dismissLoadingDialog() {
		// The null check covers calls that come before onCreate has built the dialog.
		if (mLoadingDialog != null && mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
	}

}
