/*
 * Plays the playlist's selected track through Android MediaPlayer, building one player per track,
 * preparing it asynchronously and starting it once ready. play() compares the current player's
 * track with the playlist selection and rebuilds when they differ, while build() wires callbacks
 * that report completion, buffering, errors and preparation to a PlayMusicListener.
 * mCurrentMediaPlayer is the active player and mediaPlayer the newest one built; their prepared
 * and playAfterPrepare flags link play(), pause() and onPreparedListener. setListener must come
 * before play(), which calls the listener without a null check, and each played track is added
 * once to a database history list.
 */
package com.ixbetia.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ixbetia.R;
import com.ixbetia.config.Define;
import com.ixbetia.config.LocalPathConfig;
import com.ixbetia.db.DbHelper;
import com.ixbetia.model.Music;
import com.ixbetia.model.Playlist;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.NetWorkUtils;
import com.ixbetia.util.SharePersistent;
import com.ixbetia.widget.VerticalTextView;

import java.io.IOException;
import java.util.List;

public class PlayMusic implements PlayEvent{

	private static final String TAG = "PlayMusic";

	private PlayMusicListener mPMListener;

	private Playlist mPlaylist = null;
	private InternalMediaPlayer mCurrentMediaPlayer,mediaPlayer;
	private boolean firstPlay = false;

	/**
	 * Posted only by play(), 100 ms after a start, and it does not repost itself, so each start
	 * gives one progress report.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {

		public void run() {
			if (mPMListener != null && mCurrentMediaPlayer != null) {
				mPMListener.onTrackProgress(
				        mCurrentMediaPlayer.getCurrentPosition()
				    );
			}
		}
	};
	

	/**
	 * Holds the track this player was built for, whether preparation has finished, and whether
	 * play() asked to start once preparation finishes; pause() clears that last flag.
	 */
	private class InternalMediaPlayer extends MediaPlayer {

		public Music music;
		public boolean prepared = false;
		public boolean playAfterPrepare = false;

	}

	/**
	 * Checks the newest built player rather than mp. It is marked ready if its track is still
	 * selected, and it starts only if play was requested (a pause while preparing waits for play).
	 */
	MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			if(mPlaylist.getSelectedTrack() == mediaPlayer.music)
				mediaPlayer.prepared = true;
			if(mediaPlayer.playAfterPrepare)
				play();
		}
	};
	/**
	 * Errors with what == -1 are counted within a window that opens at the first failure; a third
	 * one within 1000 ms aborts. Failures at 0, 300 and 600 ms count 1, 2, 3, and 3 > 2 stops
	 * playback, but failures at 0 and 1200 ms reset the count to 1.
	 */
	private static final int ACCEPTABLE_FAIL_NUMBER = 2;
	private static final long FAIL_TIME_FRAME = 1000;
	private long mLastFailTime = 0;
	private long mTimesFailed = 0;
	private Handler mHandler = new Handler();

	/**
	 * The toast view is inflated here, so the context must be able to inflate layouts.
	 */
	public PlayMusic(Context c) {
	    context = c;
	    db = new DbHelper(c);
	    initShowToast();
    }

	Context context;
	public void play() {
		// The listener can veto playback by returning false; this check runs before the playlist
		// null check.
		if(!mPMListener.onTrackStart() || mPlaylist == null)
			return ;
		// firstPlay marks a player built without a previous one, and only then is the saved
		// progress restored.
		if(mCurrentMediaPlayer == null)
		{
			firstPlay = true;
			mCurrentMediaPlayer = build(mPlaylist.getSelectedTrack());
		}
		// The selection moved to another track, so the old player is released first. If build
		// fails it returns the field, which cleanUp has just set to null.
		if(mCurrentMediaPlayer != null && mCurrentMediaPlayer.music != mPlaylist.getSelectedTrack())
		{
			cleanUp();
			firstPlay = false;
			mCurrentMediaPlayer = build(mPlaylist.getSelectedTrack());
		}
		if(mCurrentMediaPlayer != null)
		{
			// An unprepared player only records the request, and onPreparedListener calls play()
			// again when preparation ends.
			if(mCurrentMediaPlayer.prepared)
			{
				if(!mCurrentMediaPlayer.isPlaying())
				{
					// Clears any pending report so only one progress task is queued per start.
					mHandler.removeCallbacks(mUpdateTimeTask);
					mHandler.postDelayed(mUpdateTimeTask, 100);

					// Resume from the saved position on the first play of a track
					if (firstPlay && mPlaylist.getSong_f() == Playlist.FLAG_SONG_LOCAL) {
		                int curL = mPlaylist.getSelectedTrack().getProgress();
		                if (curL > 0) {
		                    mCurrentMediaPlayer.seekTo(curL);
		                }
		            }
					
					mCurrentMediaPlayer.start();
					// Duration is only known once the player is prepared, so it is stored on the
					// track here.
					mPlaylist.getSelectedTrack().setDuration(mCurrentMediaPlayer.getDuration());
					if (mPMListener != null) {
						mPMListener.onTrackPlay(mPlaylist.getSelectedTrack());
					}
				}
			}
			else
				mCurrentMediaPlayer.playAfterPrepare = true;
			// Runs on every play() call, including the one made again after preparation. The track
			// is added only if no history entry has the same id.
			List<Music> histortList = db.getHistoryList();
			boolean isAddHisList = true;
			for (int i = 0; i < histortList.size(); i++) {
				if(histortList.get(i).getId() == mPlaylist.getSelectedTrack().getId()) {
					isAddHisList = false;
					break;
				}
			}
			if(isAddHisList)
				db.addHistoryList(mPlaylist.getSelectedTrack());
		}
	}

	public boolean isPlaying() {
	    boolean playing = false;
		// Not-prepared counts as not playing. If isPlaying throws, a new player is built for the
		// selected track, but it has only started preparing.
		if(mCurrentMediaPlayer != null && mCurrentMediaPlayer.prepared)
	    {
			try
			{
			    playing = mCurrentMediaPlayer.isPlaying();
			}
			catch(Exception e)
			{
			    mCurrentMediaPlayer = null;
			    if(mPlaylist != null)
			    {
			        mCurrentMediaPlayer = build(mPlaylist.getSelectedTrack());
			        if(mCurrentMediaPlayer != null)
			            playing = mCurrentMediaPlayer.isPlaying();
				}
			}
	    }

		return playing;
	}

	public void stop() {
		cleanUp();

		if (mPMListener != null) {
			mPMListener.onTrackStop();
		}
	}

	private void cleanUp() {
		if (mCurrentMediaPlayer != null) {
			// The finally block runs even after the early return, so the player is always released
			// and the field nulled once stop is attempted.
			try {
				mCurrentMediaPlayer.stop();
			} catch (IllegalStateException e) {
				return;
			} finally {
				mCurrentMediaPlayer.release();
				mCurrentMediaPlayer = null;
			}
		}
	}

	public void pause() {
		if(mCurrentMediaPlayer != null)
		{
			// During preparation a pause only cancels the pending start. While playing, the
			// position is saved to the track before pausing, but play() restores it only on a
			// first play of a local playlist.
			if(!mCurrentMediaPlayer.prepared)
				mCurrentMediaPlayer.playAfterPrepare = false;
			else if(mCurrentMediaPlayer.isPlaying())
			{
			    mPlaylist.getSelectedTrack().setProgress(mCurrentMediaPlayer.getCurrentPosition());
				mCurrentMediaPlayer.pause();

				if (mPMListener != null) {
					mPMListener.onTrackPause();
				}
			}
		}
	}

	public void next() {
		// Lyric files are deleted on each track change so the next track's lyrics are fetched
		// fresh.
		FileUtil.deleteFilesByDirectory(LocalPathConfig.LOCALPATH_LYRIC);
		mPlaylist.selectNext();
		play();
	}
	public void next2()
	{
		FileUtil.deleteFilesByDirectory(LocalPathConfig.LOCALPATH_LYRIC);
	    // PlayStyle 0 advances, 1 reselects the current index, and 2 shuffles. Any other value
	    // leaves the selection unchanged and plays it again.
	    int styleid = MusicApplication.sp.getInt("PlayStyle", 0);
		switch (styleid) {
		case 0:
			mPlaylist.selectNext();
			break;
		case 1:
			mPlaylist.select(mPlaylist.getSelectedIndex());
			break;
		case 2:
			mPlaylist.shuffle();
			break;
		}
		play();
	}

	public void prev() {
		FileUtil.deleteFilesByDirectory(LocalPathConfig.LOCALPATH_LYRIC);
		mPlaylist.selectPrev();
		play();
	}

	public void skipTo(int position) {
		mPlaylist.select(position);
		play();
	}

	public void openPlaylist(Playlist playlist) {
		// null clears the playlist, but an empty one is ignored and the previous playlist stays
		// open.
		if (playlist == null) {
			mPlaylist = null;
		} else if (!playlist.isEmpty()) {
			mPlaylist = playlist;
		}

	}

	public Playlist getPlaylist() {
		return mPlaylist;
	}

	public void setListener(PlayMusicListener PMListener) {
		mPMListener = PMListener;
	}
	
	private boolean isPlayByNet(Music curSong){
	    // The Wi-Fi-only setting defaults to false when never stored.
	    Boolean isOnlyWifi = SharePersistent.getInstance().getBoolean(MusicApplication.getInstance(), "Network_Song", false);
	    // Refreshes the shared network state as a side effect of every build.
	    MusicApplication.CURRENT_NET_STATE = new NetWorkUtils(context).getConnectState(context);
        // Returns true to block playback when on mobile data with the Wi-Fi-only setting on and
        // the path outside external storage. A null path is left to build's own check.
        if(MusicApplication.CURRENT_NET_STATE == Define.NetWorkState.MOBILE && isOnlyWifi &&
                curSong.getPath() != null && !curSong.getPath().startsWith(Environment.getExternalStorageDirectory()+"")){
            return true;
        }
	    return false;
	}
	
	private DbHelper db;
	/**
	 * Returns the new player on success. Otherwise it returns mCurrentMediaPlayer as it stands:
	 * the previous player, or null once stop() has released it.
	 */
	private InternalMediaPlayer build(Music curSong) {

        if(isPlayByNet(curSong)){
           stop();
           showLongToast(R.string.only_play_with_wifi);
        }else{
            // The field is set before any check, because onPreparedListener reads this newest
            // player rather than its argument.
            mediaPlayer = new InternalMediaPlayer();

            String path = curSong.getPath();
            // For a null or empty path, the new player is released and stop() nulls the current
            // one, so null is returned and the listener gets onTrackStop.
            if (path == null) {
                mediaPlayer.release();
                stop();
                return mCurrentMediaPlayer;
            } else if (path.length() == 0) {
                mediaPlayer.release();
                stop();
                return mCurrentMediaPlayer;
            }

            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.music = curSong;

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    public void onCompletion(MediaPlayer mp) {
                        if (mPMListener != null) {
                            mPMListener.onTrackCompletion();
                        }
                    }
                });
                mediaPlayer.setOnPreparedListener(onPreparedListener);
                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        if (mPMListener != null) {
                            mPMListener.onTrackBuffering(percent);
                        }
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.w(TAG, "PlayerEngineImpl fail, what (" + what + ") extra (" + extra + ")");

                        // Returning true marks the error handled. Under MediaPlayer's contract,
                        // returning false makes it call the completion listener next, so
                        // onTrackCompletion fires.
                        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                            if (mPMListener != null) {
                                mPMListener.onTrackStreamError();
                            }
                            stop();
                            return true;
                        } else if (what == -1) {
                            long now = System.currentTimeMillis();

                            if ((now - mLastFailTime) > FAIL_TIME_FRAME) {
                                mTimesFailed = 1;
                                mLastFailTime = now;
                                Log.w(TAG, "PlayMusic:" + mTimesFailed + " fail within FAIL_TIME_FRAME");
                            } else {
                                ++mTimesFailed;

                                if (mTimesFailed > ACCEPTABLE_FAIL_NUMBER) {
                                    Log.w(TAG, "PlayMusic too many fails, aborting playback");
                                    if (mPMListener != null) {
                                        mPMListener.onTrackStreamError();
                                    }
                                    stop();
                                    return true;
                                }
                            }

                        }

                        return false;
                    }
                });
                // Preparation finishes later in onPreparedListener.
                mediaPlayer.prepareAsync();
                // Listeners learn of the new track before it is prepared.
                if (mPMListener != null) {
                    mPMListener.onTrackChanged(curSong);
                }
                return mediaPlayer;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The source failed: the new player is released and the listener told.
            mediaPlayer.release();
            if (mPMListener != null) {
                mPMListener.onTrackStreamError();
            }
        }
         return mCurrentMediaPlayer;
    }
	@Override
	public void setPro(int pro) {
		if(mCurrentMediaPlayer != null)
		{
			// The position is in milliseconds, the same unit getPro reports.
			mCurrentMediaPlayer.seekTo(pro);
		}
		
	}
	@Override
	public int getPro() {
		// With no player, the position reads as 0.
		return mCurrentMediaPlayer!=null?mCurrentMediaPlayer.getCurrentPosition():0;
	}

	
	protected  Toast toast;
	VerticalTextView tvtext;
    /**
     * Builds one toast that is reused for every message, right-aligned 20 px from the edge, with
     * its background at alpha 200 of 255.
     */
    public void initShowToast() {
        View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        layout.getBackground().setAlpha(200);
        tvtext = (VerticalTextView)layout.findViewById(R.id.tvv_toast);
        toast = new Toast(context);
        toast.setGravity(Gravity.RIGHT, 20, 0);
        toast.setView(layout);
    }
    /**
     * Only replaces the text of the single shared toast before showing it again.
     */
    public void showLongToast(int res){
        tvtext.setText(context.getString(res));
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
