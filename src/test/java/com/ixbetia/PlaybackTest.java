/*
 * Robolectric tests that drive playback through the app's real screens while playing the Android
 * host's part themselves. Start commands the app sends are drained and handed by hand to the one
 * MPlayerService from TestHost. Notification buttons are fired by looking up their PendingIntent
 * and calling the registered receiver directly. Each test opens the album screen, usually presses
 * play all, then checks the Playlist and PlayEvent held by MusicApplication, the DbHelper tables
 * and what the screens show. Time moves only when idle runs the main looper, so progress, lyric
 * lines and track ends come at exact times. After a click or tap, commands() must run before
 * player state is read, or the service has not yet heard the command.
 */
package com.ixbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixbetia.config.LocalPathConfig;
import com.ixbetia.db.DbHelper;
import com.ixbetia.model.Music;
import com.ixbetia.model.Playlist;
import com.ixbetia.service.BackgroundDownloadService;
import com.ixbetia.service.FileUtil;
import com.ixbetia.service.MPlayerService;
import com.ixbetia.service.PlayEvent;
import com.ixbetia.ui.activity.AlbumInfoActivity;
import com.ixbetia.ui.activity.DialogActivity;
import com.ixbetia.ui.activity.HistoryMusicActivity;
import com.ixbetia.ui.activity.MainActivity;
import com.ixbetia.ui.activity.PlayListActivity;
import com.ixbetia.ui.activity.PlayMusicAcitvity;
import com.ixbetia.ui.activity.SingerInfoActivity;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.SharePersistent;
import com.ixbetia.widget.HorizontalListView;
import com.ixbetia.widget.Workspace;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StandInServer;

/**
 * Playback: a song played from a list, the mini player bar, the full player, the play queue, the
 * notification and phone calls, the history; then the rules of next/prev, play modes and deleting
 * from the playlist (restoring it at the start: AppStartTest). Album 1 of the stand-in holds Song 01, 05, 09 ... 29 (singer Altan).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/** Every track lasts 30 s (the media info the host gives MediaPlayer). */
	private static final int LENGTH = 30000;

	private Application app;
	private StandInServer server;
	/**
	 * The one player instance that commands() and press() deliver to; the app's own startService
	 * calls reach it only through those helpers.
	 */
	private MPlayerService service;
	/**
	 * Opened on the same application context the screens use, so its reads see the rows they
	 * wrote.
	 */
	private DbHelper db;

	@Before
	public void setUp() throws Exception {
		// The server records each requested path in its log, which tests search for cover, lyric
		// and collect requests.
		server = TestHost.server();
		app = RuntimeEnvironment.getApplication();
		db = new DbHelper(app);
		// Every data source reports a 30000 ms duration and a preparation delay of 0, so a track
		// is prepared once the looper runs and ends after exactly LENGTH ms of idle time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
		service = TestHost.player();
	}

	@Test
	public void songFromListAndPlayAllJoinPlaylistSavedAndPlayed() throws Exception {
		AlbumInfoActivity album = album();
		// Row 1 is the album's second song, Song 05, given the order 01, 05, 09 and so on.
		tap(rows(album, R.id.hslist), 1);
		assertEquals("Song 05", playing());
		assertTrue(player().isPlaying());
		// the screen heard the player's onTrackPlay
		assertEquals("100", MusicApplication.sp.getString("PlayingId_flag", null));
		assertEquals(Arrays.asList("Song 05"), names(db.getPlayList()));
		assertEquals(Arrays.asList("Song 05"), names(db.getHistoryList()));

		// The queue ends at 8 tracks, not 9, so Song 05 from the tap is not kept twice.
		click(album, R.id.all_play);
		assertEquals(8, playlist().size());
		assertEquals("Song 01", playing());
		assertTrue(player().isPlaying());
		assertEquals(8, db.getPlayList().size());
	}

	@Test
	public void miniPlayerBarShowsAndControlsThePlayer() throws Exception {
		AlbumInfoActivity album = playAll();
		ImageView cover = (ImageView) album.findViewById(R.id.music_img);
		// the cover loaded from the song's photourl (shown rounded)
		TestHost.waitFor(() -> cover.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		assertTrue(server.log.contains("song1.jpg"));
		// Six seconds of simulated time move the bar's progress; 6000 of 30000 ms is one fifth of
		// 500000.
		idle(6000);
		ProgressBar progress = (ProgressBar) album.findViewById(R.id.music_paly_pro_main);
		assertEquals(100000, progress.getProgress(), 10000); // 6 s of 30 s on its 0..500000 scale

		click(album, R.id.img_info_play);
		assertFalse(player().isPlaying());
		click(album, R.id.img_info_play);
		assertTrue(player().isPlaying());
		// Next from index 0 goes to Song 05 at index 1, and prev goes back to Song 01.
		click(album, R.id.img_info_nextBut);
		assertEquals("Song 05", playing());
		assertTrue(player().isPlaying());
		click(album, R.id.img_info_preBut);
		assertEquals("Song 01", playing());

		// started() takes the next started activity off the queue, so the check after the list
		// button sees only that button's intent.
		click(album, R.id.music_img);
		assertEquals(PlayMusicAcitvity.class.getName(), started(album).getComponent().getClassName());
		click(album, R.id.img_listBut);
		assertEquals(PlayListActivity.class.getName(), started(album).getComponent().getClassName());
	}

	@Test
	public void fullPlayerShowsLyricsSeeksAndItsMenuActs() throws Exception {
		FileUtil.deleteFilesByDirectory(LocalPathConfig.LOCALPATH_LYRIC); // the app's folder outlives a test
		// the home screen binds the download service (binding it is the host's part)
		BackgroundDownloadService downloads = Robolectric.buildService(BackgroundDownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundDownloadService.class),
				downloads.onBind(new Intent(app, BackgroundDownloadService.class)));
		// The home screen is created here only so it binds the download service that the download
		// button later needs.
		Robolectric.buildActivity(MainActivity.class).setup();
		AlbumInfoActivity album = playAll();
		click(album, R.id.music_img);
		// The full player is built from the intent the mini bar sent; commands() then delivers
		// whatever it asked of the service.
		PlayMusicAcitvity full = Robolectric.buildActivity(PlayMusicAcitvity.class, started(album)).setup().get();
		commands();
		Workspace lyrics = (Workspace) full.findViewById(R.id.viewpagerLayout);
		assertEquals("Song 01 Altan", text(lyrics.mTexSongInfo));
		// 30000 ms of LENGTH formatted as minutes and seconds.
		assertEquals("00:30", ((TextView) full.findViewById(R.id.music_play_pro_end)).getText().toString());
		// Waits until the fetched lyric file has been parsed into its four lines.
		TestHost.waitFor(() -> ReflectionHelpers.<List<?>>getField(lyrics.mLyricView, "mLines").size() == 4);
		assertTrue(server.log.contains("song1.lrc"));

		// dragging to 1/5 seeks to 6 s: the line from 5.5 s is sung; 6 s later the one from 11 s
		SeekBar seek = (SeekBar) full.findViewById(R.id.music_play_pro);
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 100000, true);
		assertEquals(1, (int) ReflectionHelpers.getField(lyrics.mLyricView, "mIndex"));
		idle(50);
		assertEquals(6000, player().getPro(), 100);
		idle(6000);
		// Six seconds after the seek the position is about 12 s, so the start label reads 00:12;
		// only the prefix 00:1 is checked, which allows for drift.
		assertEquals(2, (int) ReflectionHelpers.getField(lyrics.mLyricView, "mIndex"));
		assertTrue(((TextView) full.findViewById(R.id.music_play_pro_start)).getText().toString().startsWith("00:1"));

		click(full, R.id.img_info_play2);
		assertFalse(player().isPlaying());
		click(full, R.id.img_info_play2);
		assertTrue(player().isPlaying());
		click(full, R.id.img_info_nextBut2);
		assertEquals("Song 05", playing());
		assertTrue(text(lyrics.mTexSongInfo).startsWith("Song 05"));
		click(full, R.id.img_info_pre2);
		assertEquals("Song 01", playing());
		String[] modes = { full.getString(R.string.single_cycle), full.getString(R.string.shuffle_play),
				full.getString(R.string.loop_playlist) };
		// Each press advances PlayStyle: 1 single cycle, 2 shuffle, then 0 loop. After three
		// presses the mode is back to 0, the mode the later next and prev rely on.
		for (int mode = 1; mode <= 3; mode++) {
			click(full, R.id.music_playstyle_set);
			assertEquals(mode % 3, MusicApplication.sp.getInt("PlayStyle", -1));
			assertEquals(modes[mode - 1], TestHost.toast());
		}

		click(full, R.id.player_menu_btn);
		assertEquals(View.VISIBLE, full.findViewById(R.id.play_menu_lay).getVisibility());
		click(full, R.id.music_see_singer);
		Intent singer = started(full);
		assertEquals(SingerInfoActivity.class.getName(), singer.getComponent().getClassName());
		assertEquals("1", singer.getStringExtra("singer_id"));
		click(full, R.id.btn_share);
		// The started intent wraps the share intent in EXTRA_INTENT, as a chooser does.
		Intent share = started(full).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Song 01", share.getStringExtra(Intent.EXTRA_SUBJECT));

		// logged out, collect and download ask for a login
		click(full, R.id.btn_collect);
		assertEquals(full.getString(R.string.please_login), TestHost.toast());
		click(full, R.id.btn_down);
		assertEquals(full.getString(R.string.please_login), TestHost.toast());
		// Setting these two keys is enough for the menu to count the user as logged in, and the
		// phone value is the key the collections are stored under.
		SharePersistent.getInstance().putString(app, "user_logflag", "y");
		SharePersistent.getInstance().putString(app, "Phone", "13800000001");
		click(full, R.id.btn_collect);
		// Collecting finishes only after a server request, so the test waits for the toast.
		TestHost.waitFor(() -> full.getString(R.string.collect_success).equals(TestHost.toast()));
		assertTrue(server.log.contains("song_mycollect"));
		click(full, R.id.img_info_nextBut2); // the menu acts on the track now playing
		// The last toast already reads collect_success, so the count is taken first and the wait
		// is for a new toast.
		int toasts = ShadowToast.shownToastCount();
		click(full, R.id.btn_collect);
		TestHost.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(full.getString(R.string.collect_success), TestHost.toast());
		assertEquals(Arrays.asList("Song 01", "Song 05"), names(db.getCollectMusic("13800000001")));
		// the download reaches the download service, which answers about the storage
		click(full, R.id.btn_down);
		// Which answer comes depends on the storage of the machine running the test, so any of the
		// three passes.
		assertTrue(Arrays.asList(full.getString(R.string.sdcard_not_applicable), full.getString(R.string.sdcard_space_small),
				full.getString(R.string.down_list_success)).contains(TestHost.toast()));
	}

	@Test
	public void playQueueListsPlaysRemovesAndClears() throws Exception {
		playAll();
		PlayListActivity queue = Robolectric.buildActivity(PlayListActivity.class).setup().get();
		commands();
		HorizontalListView list = rows(queue, R.id.list_play);
		assertEquals(8, list.getAdapter().getCount());
		// Row 3 is Song 13, the fourth album song.
		tap(list, 3);
		assertEquals("Song 13", playing());
		assertTrue(player().isPlaying());

		// removing a row before the playing one keeps the same track playing
		rows(queue, R.id.list_play).getChildAt(0).findViewById(R.id.item_play_list_delete).performClick();
		idle(100);
		assertEquals("Song 13", playing());
		// Removing row 0 shifts the playing track from index 3 to 2.
		assertEquals(2, playlist().getSelectedIndex());
		assertEquals(7, list.getAdapter().getCount());
		assertFalse(names(db.getPlayList()).contains("Song 01"));

		click(queue, R.id.deleteall_btn);
		confirm(queue, "playlist");
		// Clearing drops the playlist object itself, not just its tracks.
		assertNull(playlist());
		assertFalse(player().isPlaying());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, db.getPlayList().size());
	}

	@Test
	public void notificationButtonsAndPhoneCallsActOnThePlayer() throws Exception {
		playAll();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// the title line drawn into a bitmap, and the cover fetched from the song's photourl (not
		// the default singer image)
		TestHost.waitFor(() -> shadowOf(shown(nm, R.id.note_music_img_note).getDrawable()).getCreatedFromResId() == -1);
		assertTrue(shown(nm, R.id.note_player_name).getDrawable() instanceof BitmapDrawable);

		// Each button has its own request code (delete 0, play 1, next 2, prev 3), and press finds
		// its PendingIntent only when the action and the code both match.
		press("play", 1);
		assertFalse(player().isPlaying());
		// a call does not resume what the user paused
		call(TelephonyManager.CALL_STATE_RINGING);
		call(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(player().isPlaying());
		press("play", 1);
		assertTrue(player().isPlaying());
		press("next", 2);
		assertEquals("Song 05", playing());
		press("prev", 3);
		assertEquals("Song 01", playing());
		// A call pauses a track that is playing, and the return to idle resumes it, because the
		// pause came from the call.
		call(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player().isPlaying());
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		call(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(player().isPlaying());

		// delete ends the app: the player stops, the notification goes and the process is killed
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			press("delete", 0);
			// Reaching this line means delete returned without exiting.
			fail("delete returned");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Removed in finally so no later test runs under this manager.
			System.setSecurityManager(null);
		}
		// These states were set before the exit call; the notification shown under id 0 is gone
		// and ShadowProcess recorded the kill.
		assertFalse(player().isPlaying());
		assertNull(shadowOf(nm).getNotification(0));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void historyRecordsPlaysAndClears() throws Exception {
		AlbumInfoActivity album = playAll();
		// Next adds Song 05 to the history, so it holds two rows.
		click(album, R.id.img_info_nextBut);
		HistoryMusicActivity history = Robolectric.buildActivity(HistoryMusicActivity.class).setup().get();
		commands();
		HorizontalListView list = rows(history, R.id.hslist);
		assertEquals(2, list.getAdapter().getCount());
		tap(list, 0);
		assertEquals("Song 01", playing());
		assertTrue(player().isPlaying());

		click(history, R.id.deleteall_btn);
		confirm(history, "history");
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, db.getHistoryList().size());
	}

	@Test
	public void nextAndPrevWrapAtTheEndsOfTheList() throws Exception {
		AlbumInfoActivity album = playAll();
		// Prev from index 0 wraps to index 7, the last of the 8 tracks.
		click(album, R.id.img_info_preBut);
		assertEquals("Song 29", playing());
		assertEquals(7, playlist().getSelectedIndex());
		assertTrue(player().isPlaying());
		// Next from index 7 wraps back to index 0.
		click(album, R.id.img_info_nextBut);
		assertEquals("Song 01", playing());
		assertTrue(player().isPlaying());
	}

	@Test
	public void playModesDecideWhatFollowsATracksEnd() throws Exception {
		AlbumInfoActivity album = playAll();
		click(album, R.id.music_img);
		PlayMusicAcitvity full = Robolectric.buildActivity(PlayMusicAcitvity.class, started(album)).setup().get();
		commands();
		Workspace lyrics = (Workspace) full.findViewById(R.id.viewpagerLayout);

		// Idling 100 ms past LENGTH carries the track past its end.
		idle(LENGTH + 100); // normal: the next track, and the screen shows it
		assertEquals("Song 05", playing());
		assertTrue(player().isPlaying());
		assertTrue(text(lyrics.mTexSongInfo).startsWith("Song 05"));

		click(full, R.id.music_playstyle_set); // repeat one: the same track again from its start
		idle(LENGTH + 100);
		assertEquals("Song 05", playing());
		assertTrue(player().isPlaying());
		// A position under 1 s shows the track restarted instead of running on.
		assertTrue(player().getPro() < 1000);

		click(full, R.id.music_playstyle_set); // shuffle: any track of the list
		idle(LENGTH + 100);
		assertTrue(player().isPlaying());
		// Shuffle may pick any track, even the same one, so only membership and a fresh start are
		// checked.
		assertTrue(playlist().getPlaylist().contains(playlist().getSelectedTrack()));
		assertTrue(player().getPro() < 1000);
	}

	@Test
	public void deletingThePlayingTrackPlaysTheNextOrStops() throws Exception {
		playAll();
		PlayListActivity queue = Robolectric.buildActivity(PlayListActivity.class).setup().get();
		commands();
		// Row 6 is Song 25, seventh of the eight.
		tap(rows(queue, R.id.list_play), 6);
		assertEquals("Song 25", playing());
		// Deleting the playing row moves Song 29 into index 6, and that track plays.
		delete(queue, 6);
		assertEquals("Song 29", playing());
		assertEquals(6, playlist().getSelectedIndex());
		assertTrue(player().isPlaying());
		delete(queue, 6); // the last row: the list starts over
		assertEquals("Song 01", playing());
		assertTrue(player().isPlaying());
		// After two deletes 6 tracks are left; five deletes from the top leave 1.
		for (int left = 5; left > 0; left--) {
			delete(queue, 0);
		}
		assertEquals(1, playlist().size());
		delete(queue, 0); // the only track: the player stops and holds no playlist
		assertNull(playlist());
		assertFalse(player().isPlaying());
		assertEquals(0, db.getPlayList().size());
	}

	@Test
	public void pauseWhileTheNextTrackPreparesHoldsItUntilPlay() throws Exception {
		AlbumInfoActivity album = playAll();
		// The click is made without commands(), so no idle has run yet.
		album.findViewById(R.id.img_info_nextBut).performClick();
		// the next track is still preparing when the notification's pause comes
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			if (i.getComponent().getClassName().equals(MPlayerService.class.getName())) {
				service.onStartCommand(i, 0, 1);
			}
		}
		press("play", 1);
		assertEquals("Song 05", playing());
		assertFalse(player().isPlaying());
		press("play", 1);
		assertTrue(player().isPlaying());
	}

	@Test
	public void tracksThatCannotBeOpenedAreReportedAndPlayNothing() throws Exception {
		AlbumInfoActivity album = album();
		// the host cannot open this source (a missing file, an unreachable stream)
		String missing = "http://www.musicsite.example/files/missing.mp3";
		// ShadowMediaPlayer throws this IOException when that source is set.
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("cannot open"));
		// Adding the track starts it, and the failure then shows the stream error toast.
		album.addMusic2PlayList(Arrays.asList(track(901, "Missing", missing, "")));
		commands();
		assertEquals(app.getString(R.string.stream_error), TestHost.toast());
		assertFalse(player().isPlaying());

		// on mobile data with the Wi-Fi-only setting, a track without a path
		SharePersistent.getInstance().putBoolean(app, "Network_Song", true);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
						true, NetworkInfo.State.CONNECTED));
		album.addMusic2PlayList(Arrays.asList(track(902, "No path", null, "")));
		commands();
		// The track is selected, but nothing plays.
		assertEquals("No path", playing());
		assertFalse(player().isPlaying());
	}

	@Test
	public void notificationReceiverIsRegisteredOnceAndFailedCoversOrEarlyPauseHarmNothing() throws Exception {
		// a new process: the first command the player hears is a pause, before any notification
		ReflectionHelpers.setStaticField(MPlayerService.class, "rView", null);
		service.onStartCommand(new Intent(app, MPlayerService.class).setAction(MPlayerService.ACTION_PAUSE), 0, 1);
		assertFalse(player().isPlaying());

		// two tracks whose covers can't be fetched (nothing listens there); each start rebuilds the notification
		String cover = "http://127.0.0.1:1/cover.jpg";
		album().addMusic2PlayList(Arrays.asList(track(901, "One", "http://www.musicsite.example/files/one.mp3", cover),
				track(902, "Two", "http://www.musicsite.example/files/two.mp3", cover)));
		commands();
		press("next", 2);
		assertEquals("Two", playing());
		// A real sleep, because the cover fetches run on threads that looper idling does not
		// drive.
		Thread.sleep(1000); // the cover threads have failed by now
		idle(100);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification falls back to the singer drawable.
		assertEquals(R.drawable.singer, shadowOf(shown(nm, R.id.note_music_img_note).getDrawable()).getCreatedFromResId());
		// The title bitmap the notification still draws has not been recycled, even though the
		// notification was rebuilt.
		assertFalse(((BitmapDrawable) shown(nm, R.id.note_player_name).getDrawable()).getBitmap().isRecycled());

		// the buttons' receiver is registered once, and goes with the service
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("play")).size());
		service.onDestroy();
		assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent("play")).size());
	}

	@Test
	public void fullPlayerTicksOnlyWhileShownAndBearsAMissingPlayer() throws Exception {
		AlbumInfoActivity album = playAll();
		click(album, R.id.music_img);
		ActivityController<PlayMusicAcitvity> screen = Robolectric.buildActivity(PlayMusicAcitvity.class,
				started(album)).setup();
		commands();
		// The screen's private handler whose queued messages drive the progress ticks.
		Handler ticks = ReflectionHelpers.getField(screen.get(), "mHandler");
		assertEquals(1, pending(ticks));
		// Three rounds: pause must drop the tick, and neither resume nor a track start may queue a
		// second one, so exactly one is left at the end.
		for (int i = 0; i < 3; i++) {
			screen.pause();
			assertEquals(0, pending(ticks));
			screen.resume();
			click(screen.get(), R.id.img_info_nextBut2); // a track start while shown
		}
		assertEquals(1, pending(ticks));
		screen.pause().stop().destroy();
		// Three seconds is longer than any tick delay, so a tick that requeued itself would show
		// up here.
		idle(3000);
		assertEquals(0, pending(ticks));

		// the player service gone (Android destroys it): dragging the bar on a new screen does nothing
		service.onDestroy();
		PlayMusicAcitvity full = Robolectric.buildActivity(PlayMusicAcitvity.class).setup().get();
		SeekBar seek = (SeekBar) full.findViewById(R.id.music_play_pro);
		// The drag must not throw, though there is no player to seek.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 100000, true);
		assertNull(player());
	}

	// ---------------------------------------------------------------- helpers

	private static Music track(int id, String name, String path, String img) {
		// Only id, name, path and image are set; every other field keeps its Music default.
		Music music = new Music();
		music.setId(id);
		music.setName(name);
		music.setPath(path);
		music.setImg(img);
		return music;
	}

	/** The messages a handler has waiting on the main looper. */
	private static int pending(Handler h) {
		// Walks the main looper's queue through its private mMessages head and each message's next
		// field, counting only those aimed at h; messages that have already run are not counted.
		int n = 0;
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
				m = ReflectionHelpers.getField(m, "next")) {
			n += m.getTarget() == h ? 1 : 0;
		}
		return n;
	}

	private void idle(int ms) {
		// Runs every main looper task due within ms of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The host's part: hand the player service the start commands the app sent it. */
	private void commands() {
		Intent i;
		// Takes every started-service intent in order; those for other services, such as
		// downloads, are dropped.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(MPlayerService.class.getName())) {
				// Flags 0 and start id 1 are passed every time.
				service.onStartCommand(i, 0, 1);
			}
		}
		// The 100 ms let prepare, start and screen callbacks run.
		idle(100);
	}

	private void click(Activity a, int id) {
		// commands() runs after the click, so its effect on the player is visible once click
		// returns.
		a.findViewById(id).performClick();
		commands();
	}

	private Intent started(Activity a) {
		// Consumes the next started activity intent and fails the test if there is none.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		return i;
	}

	private PlayEvent player() {
		// Null once the service is destroyed.
		return MusicApplication.getInstance().getPlayEventInterface();
	}

	private Playlist playlist() {
		// Null after clearing or deleting the last track; playing() then throws.
		return MusicApplication.getInstance().fetchPlaylist();
	}

	private String playing() {
		return playlist().getSelectedTrack().getName();
	}

	private static List<String> names(List<Music> musics) {
		List<String> names = new ArrayList<String>();
		for (Music m : musics) {
			names.add(m.getName());
		}
		return names;
	}

	/** TextViewVertical keeps its text to itself. */
	private static String text(View v) {
		// Reads the view's private text field.
		return ReflectionHelpers.getField(v, "text");
	}

	/** The list once loaded, laid out so its rows exist. */
	private HorizontalListView rows(Activity a, int id) throws Exception {
		HorizontalListView list = (HorizontalListView) a.findViewById(id);
		// Waits because the adapter fills only after the screen's load completes.
		TestHost.waitFor(() -> list.getAdapter().getCount() > 0);
		// An exact 2000 by 800 layout makes the list create child views, so getChildAt can reach
		// the rows tests use.
		list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 2000, 800);
		return list;
	}

	private void tap(HorizontalListView list, int row) {
		// The row number is passed as position and as id.
		list.performItemClick(list.getChildAt(row), row, row);
		commands();
	}

	private void delete(PlayListActivity queue, int row) throws Exception {
		// Laid out again on every call, since each delete changes the rows.
		rows(queue, R.id.list_play).getChildAt(row).findViewById(R.id.item_play_list_delete).performClick();
		commands();
	}

	private AlbumInfoActivity album() throws Exception {
		// Album 1 is the album whose songs the class lists; album() waits for its rows.
		Intent in = new Intent(app, AlbumInfoActivity.class).putExtra("album_id", "1");
		AlbumInfoActivity album = Robolectric.buildActivity(AlbumInfoActivity.class, in).setup().get();
		rows(album, R.id.hslist);
		return album;
	}

	/** The album screen after its "play all": Song 01 plays. */
	private AlbumInfoActivity playAll() throws Exception {
		AlbumInfoActivity album = album();
		click(album, R.id.all_play);
		return album;
	}

	/** Answers the clear-all question with OK and hands the result back. */
	private void confirm(Activity screen, String from) {
		Intent ask = started(screen);
		// The screen opens the dialog with From naming what to clear.
		assertEquals(from, ask.getStringExtra("From"));
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
		dialog.findViewById(R.id.dialog_ok).performClick();
		// OK must close the dialog.
		assertTrue(dialog.isFinishing());
		// The dialog's result goes back to the screen the way the system delivers an activity
		// result.
		shadowOf(screen).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		idle(100);
	}

	/**
	 * Fires a notification button: the broadcast its PendingIntent holds, delivered once to the
	 * service's receiver (Android hands a receiver one copy however often it was registered).
	 */
	private void press(String action, int requestCode) {
		// FLAG_NO_CREATE returns only a PendingIntent that already exists, so a non-null one
		// proves the service registered that button.
		PendingIntent button = PendingIntent.getBroadcast(service, requestCode,
				new Intent(action).setPackage(app.getPackageName()), PendingIntent.FLAG_NO_CREATE);
		assertNotNull(action, button);
		Intent sent = shadowOf(button).getSavedIntent();
		// Only the first matching receiver is called, so the action is handled once.
		shadowOf(app).getReceiversForIntent(sent).get(0).onReceive(service, sent);
		idle(100);
	}

	private ImageView shown(NotificationManager nm, int id) {
		// Inflates the RemoteViews of notification 0 into a throwaway FrameLayout to reach one
		// ImageView.
		return (ImageView) shadowOf(nm).getNotification(0).contentView.apply(app, new FrameLayout(app)).findViewById(id);
	}

	private void call(int state) {
		TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow notifies the listeners registered on the service's TelephonyManager, and the
		// idle lets them act.
		shadowOf(tm).setCallState(state);
		idle(100);
	}
}
