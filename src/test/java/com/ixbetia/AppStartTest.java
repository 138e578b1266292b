package com.ixbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.ixbetia.service.MPlayerService;
import com.ixbetia.ui.activity.MainActivity;
import com.ixbetia.ui.activity.WelcomeActivity;
import com.ixbetia.util.MusicApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start: the launcher intent, the splash, the home screen's pages and Back. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsSplashThenHomeWithThreePages() throws Exception {
		TestHost.server();
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MusicApplication);
		// MusicApplication.onCreate starts the player; creating it is the host's part
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MPlayerService.class.getName(), started.getComponent().getClassName());
		TestHost.player();

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		Intent splash = shadowOf(main).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), splash.getComponent().getClassName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, splash).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(welcome.isFinishing());

		ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
		assertEquals(3, pager.getAdapter().getCount());
		main.findViewById(R.id.iv2).performClick();
		assertEquals(1, pager.getCurrentItem());
		main.findViewById(R.id.iv4).performClick();
		assertEquals(2, pager.getCurrentItem());
		main.findViewById(R.id.iv1).performClick();
		assertEquals(0, pager.getCurrentItem());

		// the mini player bar with nothing playing says so when tapped
		View play = main.findViewById(R.id.img_info_play);
		play.performClick();
		assertEquals(main.getString(R.string.no_playing_music), TestHost.toast());
		System.out.println("Home screen: " + pager.getAdapter().getCount() + " pages, showing page "
				+ pager.getCurrentItem() + "; mini player: " + TestHost.toast());

		// Back once toasts, twice within 800 ms leaves for the home screen
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.exit), TestHost.toast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(main).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
