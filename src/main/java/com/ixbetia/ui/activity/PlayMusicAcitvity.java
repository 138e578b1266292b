/*
 * Drives the full-screen player for the current track. It reads the playlist from
 * MusicApplication, sends button taps to the shared play event from MainActivity, and mirrors
 * playback back into the views through a PlayMusicListener registered on every resume. Progress is
 * drawn on a seek bar scaled to 500000 units. A one-second Handler chain refreshes it; the chain
 * starts in onResume or on track play and is removed in onPause and onDestroy. Dragging the bar
 * converts the position back to milliseconds, seeks the player and scrolls both lyric views, while
 * the play mode and the playing track's identity are kept in MusicApplication.sp.
 */
package com.ixbetia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixbetia.R;
import com.ixbetia.config.Define;
import com.ixbetia.config.LocalPathConfig;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.model.Music;
import com.ixbetia.model.Playlist;
import com.ixbetia.service.FileUtil;
import com.ixbetia.service.PlayMusicListener;
import com.ixbetia.util.ApiUtils;
import com.ixbetia.util.EncryptionUtil;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.ShareManager;
import com.ixbetia.util.SharePersistent;
import com.ixbetia.util.SysApplication;
import com.ixbetia.widget.Workspace;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * 歌曲的播放面板
 * 
 */
public class PlayMusicAcitvity extends BaseActivity {

	private ImageView mImgNext;
	private ImageView mImgPlay;
	private ImageView mImgPrevious;
	private ImageView mImgPlayList;
	private ImageView mImgSinger;
	private RelativeLayout btn_down;
	private RelativeLayout iv_share;
	private RelativeLayout iv_collect;
	private ImageView mImgStyle;
	private ImageView iv_back;
	private ImageView player_menu_btn;
	private final String TAG = "PlayMusicAcitvity";

	/*
	 * 播放进度条
	 */
	private SeekBar mSeekBar;

	private TextView mTxtCurrentTime;
	private TextView mTxtTotalTime;

	private RelativeLayout mTitle;
	
	private RelativeLayout mPlayBar;

	/**
	 * The Handler's only message code, used both to queue a tick and to remove pending ones.
	 */
	private static final int UPDATESEEKBAR = 0x000;

	/**
	 * Track the screen acts on. It is set from the playlist's selected track in onCreate, onResume
	 * and onActivityResult, and from onTrackChanged. It stays null when there is no playlist,
	 * which the click handlers check before use.
	 */
	private Music music;

	/** 全程context,其他地方调用... */
	static BaseActivity context = null;

	/**
	 * Resets both times, both seek bar progress values and the play icon to the idle state, then
	 * refreshes the lyric workspace. It runs when there is no playlist or no track to draw.
	 */
	private void defaultPlayer() {
		mTxtCurrentTime.setText("00:00");
		mTxtTotalTime.setText("00:00");
		mSeekBar.setProgress(0);
		mSeekBar.setSecondaryProgress(0);
		mImgPlay.setImageResource(R.drawable.image_play);
		mWorkSpace.refresh();
	}

	/** 显示的歌词 ***********************************/

	private Workspace mWorkSpace = null;

	/**
	 * Client taken from MusicApplication in onCreate and used by songReccount; being static, each
	 * new instance overwrites it.
	 */
	private static AsyncHttpClient httpClient = null;

	public static Boolean downflag = true;

	private LinearLayout play_menu_lay;
	/**
	 * Remembers whether play_menu_lay is visible, so menubtn_show can flip it.
	 */
	private Boolean playmenu_isShow = false;
	private Playlist fetchPlaylist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_music);
		showLongToast(R.string.play_music_short);
		// Kept static so other classes can reach this screen. It is replaced each time an instance
		// is created or shown again, and cleared when the instance it holds is destroyed.
		context = this;

		mWorkSpace = (Workspace) findViewById(R.id.viewpagerLayout);

		httpClient = MusicApplication.getInstance().getHttpClient();

		// Null when nothing has been queued; music then stays null and the track actions show the
		// no-music toast.
		fetchPlaylist = MusicApplication.getInstance().fetchPlaylist();

		if (fetchPlaylist != null)
			music = fetchPlaylist.getSelectedTrack();

		initView();

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		// Holds the phone number read in the collect branch, used for both the local save and the
		// server call.
		String userPhone;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.music_see_singer:// 查看歌手
				// The intent is built before the checks, so a missing track or singer id returns
				// without starting anything.
				Intent in = new Intent(PlayMusicAcitvity.this,
						SingerInfoActivity.class);
				if (music == null) {
					showShortToast(R.string.no_playing_music);
					return;
				}
				if (music.getAuthorId() == null) {
					showShortToast(R.string.no_singer_id);
					return;
				}
				in.putExtra("singer_id", music.getAuthorId());
				in.putExtra("singer_name", music.getAuthor());
				startActivityForResult(in, Define.PLAYMUSIC_INTENT_REQUESTCODE);
				break;
			case R.id.img_info_pre2: // 上一首
				previous();
				break;
			case R.id.img_info_play2: // 开始
				play();
				break;
			case R.id.img_info_nextBut2: // 下一首
				next();
				break;
			case R.id.music_playstyle_set:
				style();
				break;
			case R.id.player_menu_btn:
				menubtn_show();
				break;
			case R.id.btn_down: //下载歌曲
				// The login check comes first, so without a login nothing is downloaded even when
				// a track is loaded.
				if(!MusicApplication.checkLogin(PlayMusicAcitvity.this)){//检查是否登录
					showShortToast(R.string.please_login);
					return;
				}
				if(music != null){
					downLoadMethod(music);
				}
				break;
			case R.id.btn_share: //分享
				if (fetchPlaylist != null && music != null) {
					MusicApplication.getInstance().setIsShareMv(false);
					ShareManager.getInstance().shareMuisc(music, context);
				} else {
					showShortToast(R.string.no_playing_music);
				}
				break;
			case R.id.btn_collect: //收藏
				 // The song is saved to db before the server is asked. A local save therefore
				 // still happens when the server reports the song as already collected, or when
				 // there is no network.
				 if (fetchPlaylist != null && music != null) {
					if(!MusicApplication.checkLogin(context)){
						showShortToast(R.string.please_login);						
					 }else{
					 	userPhone = SharePersistent.getInstance().getString(context, "Phone", "");
					 	db.addCollectSong(music, userPhone);
					   	songReccount(userPhone,music.getId());
					}
				} else {
					showShortToast(R.string.no_playing_music);
				}
				break;
			case R.id.iv_back://返回
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void initView() {

		mImgStyle = (ImageView) findViewById(R.id.music_playstyle_set);
		mImgPlay = (ImageView) findViewById(R.id.img_info_play2);
		mImgNext = (ImageView) findViewById(R.id.img_info_nextBut2);
		mImgPrevious = (ImageView) findViewById(R.id.img_info_pre2);
		player_menu_btn = (ImageView) findViewById(R.id.player_menu_btn);
		iv_share = (RelativeLayout) findViewById(R.id.btn_share);
		iv_collect = (RelativeLayout) findViewById(R.id.btn_collect);
		btn_down = (RelativeLayout) findViewById(R.id.btn_down);
		mImgSinger = (ImageView) findViewById(R.id.music_see_singer);
		play_menu_lay = (LinearLayout) findViewById(R.id.play_menu_lay);
		mTxtCurrentTime = (TextView) findViewById(R.id.music_play_pro_start);
		mTxtTotalTime = (TextView) findViewById(R.id.music_play_pro_end);
		mSeekBar = (SeekBar) findViewById(R.id.music_play_pro); /*
																 * 进度seekbar
																 */
		mSeekBar.setOnSeekBarChangeListener(SeekBarL); /* 进度调节事件 */

		mImgNext.setOnClickListener(mOnClickListener);
		mImgPlay.setOnClickListener(mOnClickListener);
		mImgPrevious.setOnClickListener(mOnClickListener);
		mImgStyle.setOnClickListener(mOnClickListener);
		player_menu_btn.setOnClickListener(mOnClickListener);
		mImgSinger.setOnClickListener(mOnClickListener);
		iv_share.setOnClickListener(mOnClickListener);
		iv_collect.setOnClickListener(mOnClickListener);
		btn_down.setOnClickListener(mOnClickListener);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(mOnClickListener);
		mTitle = (RelativeLayout) findViewById(R.id.header_lay);
		mTitle.getBackground().setAlpha(
				getResources().getInteger(R.integer.title_alpha));
		
		
		mPlayBar = (RelativeLayout) findViewById(R.id.music_play_bar_rLay);
		mPlayBar.getBackground().setAlpha(
				getResources().getInteger(R.integer.title_alpha));
		// Adds this screen to SysApplication's list of activities.
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		context = this;

		// Set on every resume, so playback callbacks go to the instance shown most recently.
		MusicApplication.getInstance().setPMListener(mPMListener);
		fetchPlaylist = MusicApplication.getInstance().fetchPlaylist();
		// With no play event nothing is redrawn, and the views keep their previous state.
		if (MainActivity.getPlayEvent() != null) {
			if (fetchPlaylist == null) {
				defaultPlayer();
			} else {
				if (fetchPlaylist.getSelectedTrack() != null) {
					// Calling onTrackChanged directly clears the buffered bar and points music at
					// the selected track before drawMusicInfo and UpdateSeekBar read it.
					mPMListener.onTrackChanged(fetchPlaylist.getSelectedTrack());
					music = fetchPlaylist.getSelectedTrack();

					// The workspace is refreshed only once its song info view exists.
					if (mWorkSpace.mTexSongInfo != null) {
						mWorkSpace.refresh();
					}

				}

				drawMusicInfo(music);

				UpdateSeekBar();
			}
		}
	}

	// 改变所播放的音乐
	private void updatePlayingID(Playlist pl) {
		// A song_f above zero stores the track id under PlayingId, and any other value stores the
		// track's path. For example, song_f 1 with track id 42 writes "42".
		if (pl != null) {
			int id = pl.getSong_f();

			if (id > 0) {
				MusicApplication.sp
						.edit()
						.putString(
								"PlayingId",
								(pl.getSelectedTrack().getId()) + "").commit();
			} else {
				MusicApplication.sp.edit()
						.putString("PlayingId", String.valueOf(pl.getSelectedTrack().getPath()))
						.commit();
			}

		}
	}

	/*
	 * 新的播放事件管理器，实现对播放状态的控制
	 */
	private PlayMusicListener mPMListener = new PlayMusicListener() {

			@Override
			public void onTrackChanged(Music song) {
				// A new track has buffered nothing yet, so the buffered part of the bar is
				// cleared.
				mSeekBar.setSecondaryProgress(0);
				// the menu, the times and the seek act on the track now playing
				music = song;
			}

			@Override
			public void onTrackProgress(int millis) {
				int DurT = 0;
				// The value is in milliseconds, so it is divided by 1000 for display and
				// forwarded unchanged.
				mTxtCurrentTime.setText(MusicApplication
						.secondsToString(millis / 1000));
				if (music != null)
					DurT = music.getDuration();

				if (DurT > 0) {
					// Maps milliseconds onto the 500000-unit scale: 30000 ms into a 120000 ms
					// track gives 0.25 * 500000 = 125000. A zero or unknown duration leaves the
					// bar as it was.
					int item = (int) (((float) millis / (float) DurT) * 500000.0f);
					mSeekBar.setProgress(item);
				}
				// Forwards the raw milliseconds to the listener set through
				// setOnTrackProgressListener, if one is set.
				if (onTrackProgressListener != null)
					onTrackProgressListener.onTrackProgress(millis);
			}

			@Override
			public boolean onTrackStart() {

				// The dialog appears only while isShowDialog is true, so a start right after a
				// pause or a completion skips it.
				if (MusicApplication.getInstance().isRun()
						&& MusicApplication.isShowDialog) {
					showLoadingDialog();
				}
				
				updatePlayingID(fetchPlaylist);
				
				mImgPlay.setImageResource(R.drawable.image_pause);
				
				return true;
			}

			@Override
			public void onTrackBuffering(int percent) {
				// Percent is multiplied by 5000 so that 100 fills the same 500000-unit scale as
				// progress; 40 percent gives 200000.
				mSeekBar.setSecondaryProgress(percent * 5000);
			}

			@Override
			public void onTrackStreamError() {

				if (MusicApplication.getInstance().isRun()
						&& MusicApplication.isShowDialog) {
					dismissLoadingDialog();
				}

				showShortToast(R.string.stream_error);

				mWorkSpace.stopAnimition();

				// Cached lyric files are deleted on error, stop, completion and every track
				// switch.
				FileUtil.deleteFilesByDirectory(LocalPathConfig.LOCALPATH_LYRIC);

			}

			@Override
			public void onTrackStop() {
				mImgPlay.setImageResource(R.drawable.image_play);

				mWorkSpace.stopAnimition();

				FileUtil.deleteFilesByDirectory(LocalPathConfig.LOCALPATH_LYRIC);

				if (MusicApplication.getInstance().isRun()
						&& MusicApplication.isShowDialog) {
					dismissLoadingDialog();
				}
			}

			@Override
			public void onTrackPause() {
				// 暂停
				// Clearing this flag means the next onTrackStart after a pause shows no loading
				// dialog. onTrackPlay sets it back to true.
				MusicApplication.isShowDialog = false;

				mImgPlay.setImageResource(R.drawable.image_play);

				// Writes 101 under PlayingId_flag while paused, and onTrackPlay writes 100, so
				// readers of sp can tell the two states apart.
				MusicApplication.sp.edit().putString("PlayingId_flag", "101")
						.commit();

				mWorkSpace.stopAnimition();

			}

			@Override
			public void onTrackPlay(Music song) {
				MusicApplication.sp.edit().putString("PlayingId_flag", "100")
						.commit();

				// Redraws the times and icon and restarts the one-second ticks, which onPause had
				// removed if the screen was hidden.
				drawMusicInfo(song);
				UpdateSeekBar();

				if (MusicApplication.getInstance().isRun()
						&& MusicApplication.isShowDialog) {
					dismissLoadingDialog();
				}
				// Set after the dismiss check, so the next start shows the loading dialog again.
				MusicApplication.isShowDialog = true;

				mWorkSpace.startAnimition();

			}

			@Override
			public void onTrackCompletion() {
				
				// Cleared before next2, so the start of the following track shows no loading
				// dialog.
				MusicApplication.isShowDialog = false;
				dismissLoadingDialog();

				FileUtil.deleteFilesByDirectory(LocalPathConfig.LOCALPATH_LYRIC);

				next2();//播放下音乐
				mWorkSpace.refresh();

			}
		};

	/** 绘制音乐信息 **********************************/
	private void drawMusicInfo(Music song) {
		// A null song falls back to defaultPlayer. The pause icon is set only while playing;
		// otherwise the current icon is left unchanged.
		if (song != null) {

			if (MainActivity.getPlayEvent().isPlaying())
				mImgPlay.setImageResource(R.drawable.image_pause);

			mTxtCurrentTime.setText(MusicApplication.secondsToString(0));

			mSeekBar.setProgress(0);
			mSeekBar.setSecondaryProgress(0);
			// Duration is in milliseconds like the progress, so it is divided by 1000 for display;
			// 215000 gives 215 seconds.
			mTxtTotalTime.setText(MusicApplication.secondsToString(song
					.getDuration() / 1000));

		} else {
			defaultPlayer();
		}
	}

	/******************** update SeekBar **************************/
	private void UpdateSeekBar() {

		if (MainActivity.getPlayEvent() != null && (fetchPlaylist != null)) {
			mTxtCurrentTime.setText(MusicApplication
					.secondsToString(MainActivity.getPlayEvent().getPro() / 1000));

			int DurT = 0;

			if (music != null)
				DurT = music.getDuration();
			if (DurT > 0) {
				// getPro is the current position in milliseconds, scaled the same way as in
				// onTrackProgress.
				int item = (int) (((float) MainActivity.getPlayEvent().getPro() / (float) DurT) * 500000.0f);
				mSeekBar.setProgress(item);
			}
			// Repeats once per second until the screen pauses, or the play event or the playlist is
			// null at tick time. One tick is pending at a time, so a resume or a track start does
			// not add a second chain.
			mHandler.removeMessages(UPDATESEEKBAR);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(UPDATESEEKBAR),
					1000);

		}

	}

	/**
	 * Created during construction on the main thread with the default constructor, so ticks run on
	 * that thread's looper and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case UPDATESEEKBAR:
				UpdateSeekBar();
				break;
			}
		}
	};

	/**
	 * 上一首
	 */

	private void previous() {

		// The lyric cache is cleared before the playlist check, so it is deleted even when there
		// is nothing to switch to.
		FileUtil.deleteFilesByDirectory(LocalPathConfig.LOCALPATH_LYRIC);
		if (MainActivity.getPlayEvent() != null) {
			
			// This check reads the play event's own playlist, while play, next and next2 check
			// fetchPlaylist.
			if (MainActivity.getPlayEvent().getPlaylist() == null) {
				showShortToast(R.string.no_playing_music);
			} else {

				MainActivity.getPlayEvent().prev();

				mImgPlay.setImageResource(R.drawable.image_pause);

				mWorkSpace.refresh();
			}
		}
	}

	/*
	 * 播放事件
	 */
	private void play() {
		if (MainActivity.getPlayEvent() != null) {

			if (fetchPlaylist == null) {
				showShortToast(R.string.no_playing_music);
			} else {

				// Toggles the player: a playing track is paused with its animations stopped, and
				// anything else is started with its animations started.
				if (MainActivity.getPlayEvent().isPlaying()) {

					MainActivity.getPlayEvent().pause();
					mImgPlay.setImageResource(R.drawable.image_play);
					// 停止歌词动画以及旋转渐变动画
					mWorkSpace.stopAnimition();

				} else {// 播放音乐

					if (fetchPlaylist.getSong_f() == 1) {

						MainActivity.getPlayEvent().play();

						mImgPlay.setImageResource(R.drawable.image_pause);
					} else {

						MainActivity.getPlayEvent().play();
						mImgPlay.setImageResource(R.drawable.image_pause);
					}

					// 开始歌词动画以及旋转渐变动画
					mWorkSpace.startAnimition();
				}
			}
		}

	}

	/**
	 * 下一首
	 */
	private void next() {

		FileUtil.deleteFilesByDirectory(LocalPathConfig.LOCALPATH_LYRIC);
		
		if (MainActivity.getPlayEvent() != null) {

			if (fetchPlaylist == null) {
				showShortToast(R.string.no_playing_music);
			} else {

				MainActivity.getPlayEvent().next();

				mImgPlay.setImageResource(R.drawable.image_pause);

				mWorkSpace.refresh();
			}
		}

	}

	/**
	 * 切换下一首
	 */
	private void next2() {

		// The animation starts before the playlist check, because a completed track had left it
		// stopped.
		FileUtil.deleteFilesByDirectory(LocalPathConfig.LOCALPATH_LYRIC);
		// 开始歌词动画以及旋转渐变动画
		mWorkSpace.startAnimition();

		if (MainActivity.getPlayEvent() != null) {

			if (fetchPlaylist == null) {
				showShortToast(R.string.no_playing_music);
			} else {

				MainActivity.getPlayEvent().next2();

				mImgPlay.setImageResource(R.drawable.image_pause);

				mWorkSpace.refresh();
			}
		}

	}

	/*
	 * 进度调节事件
	 */
	private SeekBar.OnSeekBarChangeListener SeekBarL = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// Only drags by the user seek. Progress set by onTrackProgress or UpdateSeekBar
			// arrives with fromUser false and is ignored.
			if (fromUser && MainActivity.getPlayEvent() != null && (MainActivity.getPlayEvent().getPlaylist() != null)) {
				int Dur = 0;
				int pro = progress;

				int buf = seekBar.getSecondaryProgress();
				// With song_f 1 the seek is clamped to the buffered part once any buffering has
				// been reported. For example, dragging to 300000 with 200000 buffered on a 240000
				// ms track seeks to 200000 / 500000 * 240000 = 96000 ms.
				if (MainActivity.getPlayEvent().getPlaylist().getSong_f() == 1) {
					if (buf != 0) {

						if (pro > buf) {
							pro = buf;
						}
					}
				}
				Dur = MainActivity.getPlayEvent().getPlaylist()
						.getSelectedTrack().getDuration();
				MainActivity.getPlayEvent().setPro(
						(int) ((((float) pro / 500000.0f) * (float) Dur)));

				// The lyric views scroll using the unclamped progress, so they can sit ahead of
				// the audio when the seek was clamped. They pick their line by milliseconds.
				int time = (int) ((float) progress / 500000.0f * (float) Dur);
				// Each lyric line is taken as text size plus 19 pixels tall in the main view and
				// plus 9 in the small one, so the offset is the line index times that height.
				mWorkSpace.mLyricView.setOffsetY(mWorkSpace.mLyricView
						.SelectIndex(time)
						* (mWorkSpace.mLyricView.getTextSize() + 20 - 1));
				mWorkSpace.mTexLrc.setOffsetY(mWorkSpace.mTexLrc
						.SelectIndex(time)
						* (mWorkSpace.mTexLrc.getTextSize() + 10 - 1));

			}
		}
	};

	/**
	 * 播放模式
	 */

	private void style() {

		// Cycles the stored mode 0, then 1, then 2, then back to 0, and shows the icon and toast
		// of the new mode. Any other stored value changes nothing.
		int nowid = MusicApplication.sp.getInt("PlayStyle", 0);

		switch (nowid) {

		case 0:
			mImgStyle.setImageResource(R.drawable.playmode_repeat_current);

			MusicApplication.sp.edit().putInt("PlayStyle", 1).commit();

			showShortToast(R.string.single_cycle);

			break;
		case 1:
			mImgStyle.setImageResource(R.drawable.playmode_shuffle);

			MusicApplication.sp.edit().putInt("PlayStyle", 2).commit();

			showShortToast(R.string.shuffle_play);

			break;
		case 2:
			mImgStyle.setImageResource(R.drawable.playmode_normal);

			MusicApplication.sp.edit().putInt("PlayStyle", 0).commit();

			showShortToast(R.string.loop_playlist);

			break;
		}
	}

	/**
	 * Each tap flips the menu between gone and visible and keeps playmenu_isShow in step.
	 */
	private void menubtn_show() {
		if (playmenu_isShow) {
			play_menu_lay.setVisibility(View.GONE);
			playmenu_isShow = false;
		} else {
			play_menu_lay.setVisibility(View.VISIBLE);
			playmenu_isShow = true;
		}
	}

	/**
	 * 接口在绘制音乐播放进度时的回调。
	 */
	private OnTrackProgressListener onTrackProgressListener;

	/**
	 * Lets another object follow playback progress through this screen; it is fed from
	 * onTrackProgress only.
	 */
	public interface OnTrackProgressListener {
		/**
		 * 回调方法
		 * 
		 * @param millis
		 *            进度时间。以毫秒为单位。
		 */
		void onTrackProgress(int millis);
	}

	public OnTrackProgressListener getOnTrackProgressListener() {
		return onTrackProgressListener;
	}

	/**
	 * Holds a single listener, so setting another replaces it, and null stops the forwarding.
	 */
	public void setOnTrackProgressListener(
			OnTrackProgressListener onTrackProgressListener) {
		this.onTrackProgressListener = onTrackProgressListener;
	}

	public void songReccount(String phone, int musicid) {
		// With no network only a toast is shown, and no request is sent.
		if (MusicApplication.CURRENT_NET_STATE == Define.NetWorkState.NONE) {
			showLongToast(R.string.net_err);
		} else {
			ApiBuildMap map= new ApiBuildMap("song_mycollect");
			map.put("sid", String.valueOf(musicid));
			map.put("phone", phone);
			// sent with this screen's client, answered as the app's other collect requests are
			httpClient.get(ApiUtils.buildApi(map), new JsonHttpResponseHandler(false) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					JSONObject response = EncryptionUtil.parseResponse(responseString);
					// Only state "1" counts as success; any other state or an unparsed body shows
					// the already-collected toast. Only onSuccess is overridden here, so a failed
					// request shows nothing from this handler.
					if (response != null && "1".equals(response.optString("state"))) {
						showShortToast(R.string.collect_success);
					} else {
						showShortToast(R.string.hascollect);
					}
				}
			});
		} 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than cancel reloads the selected track, whatever the request code.
		if (resultCode != RESULT_CANCELED && fetchPlaylist != null) {
			music = fetchPlaylist.getSelectedTrack();
			mWorkSpace.refresh();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// the ticks start again in onResume
		mHandler.removeMessages(UPDATESEEKBAR);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mWorkSpace != null)
			mWorkSpace.stopAnimition();
		// a track start heard while hidden may have started the ticks again
		mHandler.removeMessages(UPDATESEEKBAR);
		if (context == this)
			context = null;
	}

	@Override
	protected void onStop() {
		// Only the animation stops here; the ticks were already removed in onPause.
		super.onStop();

		if (mWorkSpace != null)
			mWorkSpace.stopAnimition();
	}

}
