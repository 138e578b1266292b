/*
 * Drives a cold start end to end. It seeds the song database with three songs parsed from the test
 * server's data, builds the launcher activity, and hands the player service the start intents the
 * application queued. It then runs the splash screen's timer, steps the home pager through its
 * tabs, plays from the mini player bar and presses Back twice. Each step reads state left by the
 * one before, so the order of the checks follows the order in which the app starts.
 */
package com.ixbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.ixbetia.api.BeJsonBuilder;
import com.ixbetia.db.DbHelper;
import com.ixbetia.model.Music;
import com.ixbetia.service.MPlayerService;
import com.ixbetia.ui.activity.MainActivity;
import com.ixbetia.ui.activity.WelcomeActivity;
import com.ixbetia.util.MusicApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

/** The start: the launcher intent, the saved playlist restored, the splash, the home screen's pages and Back. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherRestoresTheSavedPlaylistShowsSplashThenHomeWithThreePages() throws Exception {
		// TestHost.server() supplies the JSON whose songs array seeds the database; its first
		// three entries become the saved playlist.
		StandInServer server = TestHost.server();
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MusicApplication);
		// an earlier run saved its playlist
		List<Music> saved = new ArrayList<Music>();
		for (int i = 0; i < 3; i++) {
			saved.add(BeJsonBuilder.builder(Music.class).bejson(server.data.getJSONArray("songs").getJSONObject(i)));
		}
		// Written before any activity is built, so the restore at launch finds these rows.
		new DbHelper(app).addPlayList(saved);
		// Every source the shadow media player opens reports a 30000 ms length and no preparation
		// delay, so play can start without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));

		// MusicApplication.onCreate started the player
		assertEquals(MPlayerService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());

		// in Android's order: the launcher screen first, then the player service that
		// MusicApplication.onCreate started, with the start commands the app sent it (the host's part)
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		MPlayerService player = TestHost.player();
		Intent started;
		// Robolectric starts no service by itself. The loop drains every queued start intent and
		// passes those addressed to MPlayerService to the player from TestHost, each with start id
		// 1; any other intents are dropped.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(MPlayerService.class.getName())) {
				player.onStartCommand(started, 0, 1);
			}
		}
		assertEquals(3, MusicApplication.getInstance().fetchPlaylist().size());

		Intent splash = shadowOf(main).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), splash.getComponent().getClassName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, splash).setup().get();
		// Moves the main looper's clock on by three seconds so the splash's delayed work runs and
		// the splash finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(welcome.isFinishing());

		ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
		assertEquals(3, pager.getAdapter().getCount());
		// Tabs iv2, iv4 and iv1 select pages 1, 2 and 0. Clicking them out of order shows that
		// each tab maps to a fixed page rather than stepping.
		main.findViewById(R.id.iv2).performClick();
		assertEquals(1, pager.getCurrentItem());
		main.findViewById(R.id.iv4).performClick();
		assertEquals(2, pager.getCurrentItem());
		main.findViewById(R.id.iv1).performClick();
		assertEquals(0, pager.getCurrentItem());

		// the mini player bar's play plays the restored songs
		main.findViewById(R.id.img_info_play).performClick();
		// Runs any work the click posted before isPlaying is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MainActivity.getPlayEvent().isPlaying());
		String playing = MusicApplication.getInstance().fetchPlaylist().getSelectedTrack().getName();
		// The selected track is the first saved song, so playback starts at index 0 of the
		// restored order.
		assertEquals(saved.get(0).getName(), playing);
		System.out.println("Home screen: " + pager.getAdapter().getCount() + " pages, showing page "
				+ pager.getCurrentItem() + "; mini player playing " + playing + ", 1 of "
				+ MusicApplication.getInstance().fetchPlaylist().size() + " restored songs");

		// Back once toasts, twice within 800 ms leaves for the home screen
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.exit), TestHost.toast());
		// The second press comes straight after the first, inside the window, so the activity
		// starts the home-category intent instead of toasting again.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(main).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
