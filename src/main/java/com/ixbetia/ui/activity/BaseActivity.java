package com.ixbetia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.ixbetia.R;
import com.ixbetia.db.DbHelper;
import com.ixbetia.model.Music;
import com.ixbetia.model.Playlist;
import com.ixbetia.service.DownLoadMongolMusic;
import com.ixbetia.service.MPlayerService;
import com.ixbetia.service.PlayEvent;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.ToastUtil;
import com.ixbetia.widget.FlippingLoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: the vertical toast, the loading dialog, the database, and the way a track
 * joins the playlist the player holds.
 */
public class BaseActivity extends FragmentActivity {

	protected DbHelper db;

	private FlippingLoadingDialog mLoadingDialog;

	private ToastUtil mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new DbHelper(this);
		mLoadingDialog = new FlippingLoadingDialog(this, R.string.loading);
		mToast = new ToastUtil(this);
	}

	public void showShortToast(String text) {
		mToast.showShortToast(text);
	}

	public void showShortToast(int resId) {
		mToast.showShortToast(resId);
	}

	public void showLongToast(String text) {
		mToast.showLongToast(text);
	}

	public void showLongToast(int resId) {
		showLongToast(getString(resId));
	}

	public void showLoadingDialog() {
		showLoadingDialog(R.string.loading);
	}

	public void showLoadingDialog(int textRes) {
		// The player's listeners can call this for a screen that has already closed.
		if (isFinishing())
			return;
		mLoadingDialog.setText(getString(textRes));
		if (!mLoadingDialog.isShowing())
			mLoadingDialog.show();
	}

	public void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
	}

	/**
	 * Joins the track to the playlist (or selects it when it is already there) and plays it
	 * through the player service.
	 */
	public void playMusic(Music music) {
		List<Music> musics = new ArrayList<Music>();
		musics.add(music);
		playFirst(musics);
	}

	public void addMusic2PlayList(Music music) {
		List<Music> musics = new ArrayList<Music>();
		musics.add(music);
		joinPlaylist(musics);
	}

	/**
	 * Joins the whole list (the "play all" buttons) and plays its first track.
	 */
	public void addMusic2PlayList(List<Music> musics) {
		playFirst(musics);
	}

	public void downLoadMethod(Music music) {
		MainActivity.binder.startTask(this, music);
	}

	public Intent getServerIntent() {
		return new Intent(this, DownLoadMongolMusic.class);
	}

	/**
	 * Adds the tracks the playlist lacks to the playlist the player holds (a new one is opened in
	 * the player when it holds none) and saves them, so MainActivity restores them. Null while the
	 * player service has not published its player.
	 */
	private Playlist joinPlaylist(List<Music> musics) {
		PlayEvent playEvent = MusicApplication.getInstance().getPlayEventInterface();
		if (playEvent == null)
			return null;
		Playlist playlist = MusicApplication.getInstance().fetchPlaylist();
		boolean isNew = playlist == null;
		if (isNew)
			playlist = new Playlist(Playlist.FLAG_SONG_REMOTE);
		for (Music music : musics) {
			if (indexOf(playlist, music) < 0)
				playlist.addMusic(music);
		}
		if (isNew)
			playEvent.openPlaylist(playlist);
		db.addPlayList(musics);
		return playlist;
	}

	/**
	 * The "bind_listener" command makes the service take this screen's listener before "play".
	 */
	private void playFirst(List<Music> musics) {
		Playlist playlist = joinPlaylist(musics);
		if (playlist == null)
			return;
		playlist.select(indexOf(playlist, musics.get(0)));
		startPlayerService(MPlayerService.ACTION_BIND_LISTENER);
		startPlayerService(MPlayerService.ACTION_PLAY);
	}

	private int indexOf(Playlist playlist, Music music) {
		List<Music> list = playlist.getPlaylist();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() == music.getId()
					&& TextUtils.equals(list.get(i).getPath(), music.getPath()))
				return i;
		}
		return -1;
	}

	private void startPlayerService(String action) {
		Intent intent = new Intent(this, MPlayerService.class);
		intent.setAction(action);
		startService(intent);
	}
}
