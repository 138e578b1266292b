/*
 * A mini player bar: a RelativeLayout that inflates widget_mini_playr_bar, routes its cover,
 * previous, play, next and list views to its own onClick, and mirrors the shared playback state.
 * Button taps call play, next, previous or list. These drive the player from
 * MainActivity.getPlayEvent() against the playlist held by MusicApplication, then notify an
 * optional MiniPlayrBarOnClickListener. Player events arrive through the PlayMusicListener exposed
 * by getmPMListener. They update the progress bar, cover and play icon, and they toggle the shared
 * MusicApplication.isShowDialog flag that decides when the host's loading dialog appears. Once
 * started, UpdateSeekBar keeps the progress bar in step through a one-second Handler loop.
 */
package com.ixbetia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixbetia.R;
import com.ixbetia.config.Define;
import com.ixbetia.config.LocalPathConfig;
import com.ixbetia.model.Music;
import com.ixbetia.model.Playlist;
import com.ixbetia.service.FileUtil;
import com.ixbetia.service.PlayMusicListener;
import com.ixbetia.ui.activity.BaseActivity;
import com.ixbetia.ui.activity.MainActivity;
import com.ixbetia.ui.activity.PlayListActivity;
import com.ixbetia.ui.activity.PlayMusicAcitvity;
import com.ixbetia.util.AnimateFirstDisplayListener;
import com.ixbetia.util.MusicApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * The host Context must be a BaseActivity, because toasts and the loading dialog cast mContext to
 * it.
 */
public final class MiniPlayrBar extends RelativeLayout implements
		View.OnClickListener {

	private LayoutInflater mInflater = null;

	private Context mContext;

	private ImageView mRIVMusic;

	private ImageView mBtnList;

	private ImageView mBtnPre;

	private ImageView mBtnNext;

	private ImageView mBtnPlay;

	private ProgressBar mProPlay;

	private TextView mBtnShow;

	/**
	 * Optional; while null, a tap only performs the bar's own action.
	 */
	private MiniPlayrBarOnClickListener miniPlayrBarOnClickListener = null;

	/**
	 * Callbacks fire after the bar has handled a tap; the previous button has no callback here.
	 */
	public static interface MiniPlayrBarOnClickListener {
		public void listOnClick();

		public void playOnClick();

		public void nextOnClick();

		public void showOnClick();
	}

	/**
	 * Player event handler; this class never registers it, so these callbacks run only once the
	 * instance from getmPMListener is handed to the player.
	 */
	private PlayMusicListener mPMListener = new PlayMusicListener() {
		@Override
		public void onTrackChanged(Music song) {
			// A new track starts with an empty buffered (secondary) band.
			getmProPlay().setSecondaryProgress(0);
		}

		@Override
		public void onTrackProgress(int seconds) {
			// Duration stays 0 when there is no playlist or selected track, and the guard below
			// then skips the update instead of dividing by zero.
			int duration = 0;
			Playlist playlist = MusicApplication.getInstance().fetchPlaylist();
			if (playlist != null && playlist.getSelectedTrack() != null) {
				duration = playlist.getSelectedTrack().getDuration();
			}
			if (duration > 0) {
				float fraction = (float) seconds / duration;
				// Progress uses a 0..500000 scale: 30 of 120 gives fraction 0.25 and progress
				// 125000.
				int progress = (int) (500000 * fraction);
				getmProPlay().setProgress(progress);
			}
		}

		@Override
		public boolean onTrackStart() {
			// The loading dialog shows only while the app reports running and isShowDialog is set.
			// onTrackPlay sets the flag after a track has played; pause, stop and completion clear
			// it.
			if (MusicApplication.getInstance().isRun()
					&& MusicApplication.isShowDialog) {
				((BaseActivity) mContext).showLoadingDialog();
			}
			updatePlayingID(MusicApplication.getInstance().fetchPlaylist());
			return true;
		}

		@Override
		public void onTrackBuffering(int percent) {
			// Buffer percent maps onto the same scale as playback: 40 percent gives 5000 * 40 =
			// 200000, and 100 percent gives 500000.
			getmProPlay().setSecondaryProgress(500 * 10 * percent);
		}

		@Override
		public void onTrackStreamError() {
			((BaseActivity) mContext).showLongToast(R.string.stream_error);
			if (MusicApplication.getInstance().isRun()
					&& MusicApplication.isShowDialog) {
				((BaseActivity) mContext).dismissLoadingDialog();
			}
			// Empties the lyric directory, as stop, completion and the next and previous actions
			// also do.
			FileUtil.deleteFilesByDirectory(LocalPathConfig.LOCALPATH_LYRIC);
		}

		@Override
		public void onTrackStop() {
			getmBtnPlay().setImageResource(R.drawable.image_play);
			defaultMusicInfo();
			FileUtil.deleteFilesByDirectory(LocalPathConfig.LOCALPATH_LYRIC);
			// With isShowDialog cleared, the next onTrackStart will not show the loading dialog.
			MusicApplication.isShowDialog = false;
			((BaseActivity) mContext).dismissLoadingDialog();
		}

		@Override
		public void onTrackPause() {
			MusicApplication.isShowDialog = false;
			getmBtnPlay().setImageResource(R.drawable.image_play);
			// commit() writes synchronously; this flag is "100" after a play event and "101" after
			// a pause.
			MusicApplication.sp.edit().putString("PlayingId_flag", "101")
					.commit();
		}

		@Override
		public void onTrackPlay(Music song) {
			MusicApplication.sp.edit().putString("PlayingId_flag", "100")
					.commit();
			drawMusicInfo(song);
			// Restarts the one-second progress loop for the newly playing track.
			UpdateSeekBar();
			if (MusicApplication.getInstance().isRun()
					&& MusicApplication.isShowDialog) {
				((BaseActivity) mContext).dismissLoadingDialog();
			}
			// Set after the dismiss above, so only later track starts show the dialog.
			MusicApplication.isShowDialog = true;
		}

		@Override
		public void onTrackCompletion() {
			MusicApplication.isShowDialog = false;
			((BaseActivity) mContext).dismissLoadingDialog();
			// Auto-advance on completion goes through next2, not next, which is the path the next
			// button takes.
			next2();
		}
	};

	/**
	 * Message code for the refresh loop; the handler ignores every other code.
	 */
	protected static final int UPDATESEEKBAR = 0;

	/**
	 * Built with no Looper argument, so its messages run on the thread that constructs the view,
	 * normally the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATESEEKBAR:
				UpdateSeekBar();
				break;

			default:
				break;
			}
		};
	};

	public MiniPlayrBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MiniPlayrBar(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;

		mInflater = LayoutInflater.from(context);

		// Inflated without a parent, so the root's own layout_ attributes are not applied; addView
		// below places it with default layout params.
		RelativeLayout rootView = (RelativeLayout) mInflater.inflate(
				R.layout.widget_mini_playr_bar, null);
		mRIVMusic = (ImageView) rootView.findViewById(R.id.music_img);
		mBtnList = (ImageView) rootView.findViewById(R.id.img_listBut);
		mBtnPre = (ImageView) rootView.findViewById(R.id.img_info_preBut);
		mBtnNext = (ImageView) rootView.findViewById(R.id.img_info_nextBut);
		mBtnPlay = (ImageView) rootView.findViewById(R.id.img_info_play);
		mProPlay = (ProgressBar) rootView
				.findViewById(R.id.music_paly_pro_main);
		mBtnList.setOnClickListener(this);
		mBtnPre.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mBtnPlay.setOnClickListener(this);

		mRIVMusic.setOnClickListener(this);
		addView(rootView);
	}

	public void play() {
		if (MainActivity.getPlayEvent() == null) {
			return;
		}
		// Without a playlist, only a toast appears. Otherwise the button toggles: a playing track
		// pauses and shows the play icon, and anything else starts playback and shows the pause
		// icon.
		if (MusicApplication.getInstance().fetchPlaylist() == null) {
			((BaseActivity) mContext).showShortToast(R.string.no_playing_music);
		} else if (MainActivity.getPlayEvent().isPlaying()) {
			MainActivity.getPlayEvent().pause();
			getmBtnPlay().setImageResource(R.drawable.image_play);

		} else {
			if (MusicApplication.getInstance().fetchPlaylist().getSong_f() == 1) {
				MainActivity.getPlayEvent().play();
				getmBtnPlay().setImageResource(R.drawable.image_pause);
			} else {
				MainActivity.getPlayEvent().play();
				getmBtnPlay().setImageResource(R.drawable.image_pause);
			}
		}
	}

	public void next() {
		// The lyric directory is emptied before the player check, so this happens even when no
		// player exists yet.
		FileUtil.deleteFilesByDirectory(LocalPathConfig.LOCALPATH_LYRIC);
		if (MainActivity.getPlayEvent() == null) {
			return;
		}

		if (MusicApplication.getInstance().fetchPlaylist() == null) {
			((BaseActivity) mContext).showShortToast(R.string.no_playing_music);
		} else {
			MainActivity.getPlayEvent().next();
			getmBtnPlay().setImageResource(R.drawable.image_pause);
		}
	}

	/**
	 * Same steps as next, but calls the player's next2.
	 */
	private void next2() {
		FileUtil.deleteFilesByDirectory(LocalPathConfig.LOCALPATH_LYRIC);
		if (MainActivity.getPlayEvent() == null) {
			return;
		}

		if (MusicApplication.getInstance().fetchPlaylist() == null) {
			((BaseActivity) mContext).showShortToast(R.string.no_playing_music);
		} else {
			MainActivity.getPlayEvent().next2();
			getmBtnPlay().setImageResource(R.drawable.image_pause);
		}
	}

	private void previous() {
		FileUtil.deleteFilesByDirectory(LocalPathConfig.LOCALPATH_LYRIC);
		if (MainActivity.getPlayEvent() == null) {
			return;
		}

		// Unlike next, this checks the player's own playlist and shows no_tracks as a long toast.
		if (MainActivity.getPlayEvent().getPlaylist() == null) {
			((BaseActivity) mContext).showLongToast(R.string.no_tracks);
		} else {
			MainActivity.getPlayEvent().prev();
			getmBtnPlay().setImageResource(R.drawable.image_pause);
		}
	}

	public void list() {
		Intent intent = new Intent();
		// SINGLE_TOP reuses PlayListActivity if it is already on top instead of stacking a second
		// copy.
		intent.setClass(mContext, PlayListActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mContext.startActivity(intent);
	}

	public void updateStateBar(Playlist playlist) {
		Playlist pl;
		// A null argument falls back to the application playlist, which must then be non-null and
		// have a selected track.
		if (playlist == null) {
			pl = MusicApplication.getInstance().fetchPlaylist();
		} else {
			pl = playlist;
		}
		updatePlayingID(pl);
		int played = pl.getSelectedTrack().getProgress();
		int duration = pl.getSelectedTrack().getDuration();
		// Uses the track's stored progress rather than the player position: 60 of 240 gives 0.25
		// and progress 125000.
		float fraction = (float) played / duration;
		int progress = (int) (500000 * fraction);
		getmProPlay().setProgress(progress);
	}

	private void updatePlayingID(Playlist pl) {
		// A positive song flag stores the track id under PlayingId, otherwise the track path; for
		// example, flag 1 with id 42 stores "42".
		int songFlag = pl.getSong_f();
		if (songFlag > 0) {
			MusicApplication.sp.edit()
					.putString("PlayingId", pl.getSelectedTrack().getId() + "")
					.commit();
		} else {
			MusicApplication.sp
					.edit()
					.putString("PlayingId",
							pl.getSelectedTrack().getPath() + "").commit();
		}
	}

	public void drawMusicInfo(Music song) {
		// A null song is ignored; otherwise the player from MainActivity must exist, since
		// isPlaying is called on it.
		if (song != null) {
			if (MainActivity.getPlayEvent().isPlaying()) {
				getmBtnPlay().setImageResource(R.drawable.image_pause);
			} else {
				getmBtnPlay().setImageResource(R.drawable.image_play);
			}
			setImageSrc(song);
		}
	}

	private void setImageSrc(Music song) {

		// A non-null image string is loaded asynchronously by ImageLoader with Define.options.
		// Otherwise the bundled singer drawable is decoded from its raw stream, which is then
		// closed.
		if (song.getImg() != null) {
			ImageLoader.getInstance().displayImage(song.getImg(),
					getmRIVMusic(), Define.options,
					new AnimateFirstDisplayListener());
		} else {
			final InputStream is = getContext().getResources()
					.openRawResource(R.drawable.singer);
			final BitmapDrawable bmpDraw = new BitmapDrawable(is);

			getmRIVMusic().setImageBitmap(bmpDraw.getBitmap());
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public void defaultMusicInfo() {
		// Clears both the played and buffered bands and restores the default cover; the play icon
		// is left as it is.
		mProPlay.setProgress(0);
		mProPlay.setSecondaryProgress(0);
		mRIVMusic.setImageResource(R.drawable.singer);
	}

	/**
	 * Refreshes progress from the player position, then reschedules itself every 1000 ms. The loop
	 * ends when the player or playlist is null, or when the bar leaves its window (its screen is
	 * destroyed); the screen's onResume starts it again.
	 */
	public void UpdateSeekBar() {
		if (MainActivity.getPlayEvent() != null
				&& MusicApplication.getInstance().fetchPlaylist() != null) {
			// Progress is written only for a positive duration, but the next refresh is still
			// scheduled whenever both the player and the playlist exist.
			int duration = 0;
			if (MusicApplication.getInstance().fetchPlaylist()
					.getSelectedTrack() != null) {
				duration = MusicApplication.getInstance().fetchPlaylist()
						.getSelectedTrack().getDuration();
			}

			if (duration > 0) {
				int progress;
				float fraction = (float) MainActivity.getPlayEvent().getPro() / duration;
				progress = (int) (500000 * fraction);
				getmProPlay().setProgress(progress);
			}
			// one refresh waits at a time, however often a resume or track start calls this
			mHandler.removeMessages(UPDATESEEKBAR);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(UPDATESEEKBAR),
					1000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeMessages(UPDATESEEKBAR);
	}

	public void setMiniPlayrBarOnClickListener(
			MiniPlayrBarOnClickListener miniPlayrBarOnClickListener) {
		this.miniPlayrBarOnClickListener = miniPlayrBarOnClickListener;
	}

	@Override
	public void onClick(View v) {
		// Each case runs the bar's own action before the optional listener; a cover tap opens
		// PlayMusicAcitvity.
		switch (v.getId()) {
		case R.id.music_img:
			showPlayMusic();
			if (miniPlayrBarOnClickListener != null) {
				miniPlayrBarOnClickListener.showOnClick();
			}
			break;
		case R.id.img_info_preBut:
			previous();
			break;

		case R.id.img_info_play:
			play();
			if (miniPlayrBarOnClickListener != null) {
				miniPlayrBarOnClickListener.playOnClick();
			}
			break;

		case R.id.img_info_nextBut:
			next();
			if (miniPlayrBarOnClickListener != null) {
				miniPlayrBarOnClickListener.nextOnClick();
			}
			break;

		case R.id.img_listBut:
			list();
			if (miniPlayrBarOnClickListener != null) {
				miniPlayrBarOnClickListener.listOnClick();
			}
			break;
		default:
			break;
		}
	}

	private void showPlayMusic() {
		Intent intent = new Intent(mContext, PlayMusicAcitvity.class);
		mContext.startActivity(intent);
	}

	public MiniPlayrBarOnClickListener getMiniPlayrBarOnClickListener() {
		return miniPlayrBarOnClickListener;
	}

	public ImageView getmRIVMusic() {
		return mRIVMusic;
	}

	/**
	 * These setters only replace the field: the new view is not added to the layout and is not
	 * given this click listener.
	 */
	public void setmRIVMusic(ImageView mRIVMusic) {
		this.mRIVMusic = mRIVMusic;
	}

	public ImageView getmBtnList() {
		return mBtnList;
	}

	public void setmBtnList(ImageView mBtnList) {
		this.mBtnList = mBtnList;
	}

	public ImageView getmBtnNext() {
		return mBtnNext;
	}

	public void setmBtnNext(ImageView mBtnNext) {
		this.mBtnNext = mBtnNext;
	}

	public ImageView getmBtnPlay() {
		return mBtnPlay;
	}

	public void setmBtnPlay(ImageView mBtnPlay) {
		this.mBtnPlay = mBtnPlay;
	}

	public ProgressBar getmProPlay() {
		return mProPlay;
	}

	public void setmProPlay(ProgressBar mProPlay) {
		this.mProPlay = mProPlay;
	}

	public TextView getmBtnShow() {
		return mBtnShow;
	}

	public void setmBtnShow(TextView mBtnShow) {
		this.mBtnShow = mBtnShow;
	}

	public PlayMusicListener getmPMListener() {
		return mPMListener;
	}

	/**
	 * Replacing the field does not change any listener instance the player already holds.
	 */
	public void setmPMListener(PlayMusicListener mPMListener) {
		this.mPMListener = mPMListener;
	}

}
