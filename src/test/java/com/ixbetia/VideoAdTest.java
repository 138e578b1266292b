package com.ixbetia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.ixbetia.model.VideoList;
import com.ixbetia.ui.activity.DialogActivity;
import com.ixbetia.ui.activity.LoginActivity;
import com.ixbetia.ui.activity.MainActivity;
import com.ixbetia.ui.activity.MvPlayAct2;
import com.ixbetia.ui.activity.WXTestPayActivity;
import com.ixbetia.ui.fragment.LocalMusicFragment;
import com.ixbetia.util.SharePersistent;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/** Issue 12: the local page's video ads, free and paid. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
	private Application app;
	/** The pay checks of the paid ad (102) alone: a check still on its way from an earlier test isn't one. */
	private final AtomicInteger payChecks = new AtomicInteger();
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestHost.server(new StandInServer(new File("stubs/server")) {
			@Override
			protected JSONObject answer(String method, Map<String, String> p) throws JSONException {
				// The constant-first equals keeps a request without liveid from throwing.
				if (method.equals("Live_Is_Pay") && "102".equals(p.get("liveid"))) {
					payChecks.incrementAndGet();
				}
				// Counting only watches the request; the answer still comes from the stubs/server
				// files.
				return super.answer(method, p);
			}
		});
		app = RuntimeEnvironment.getApplication();
		// MusicApplication expects this service to exist, and Robolectric never creates a service
		// by itself.
		TestHost.player();
	}

	private void logIn() {
		SharePersistent.getInstance().putString(app, "user_logflag", "y");
		// The dialog intent in the paid test must carry this same "1001" as its userid extra.
		SharePersistent.getInstance().putString(app, "UserId", "1001");
	}

	/** The home screen on its local page, its ads loaded and their pay check on resume answered. */
	private void localPage() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv2).performClick();
		// The pay check on resume writes key "0" to the default preferences, so this waits until
		// the ads show and that check has been answered.
		TestHost.waitFor(() -> ad(1) != null && ad(1).getView() != null
				&& PreferenceManager.getDefaultSharedPreferences(app).contains("0"));
		// Clears every queued start so that started() later sees only intents caused by a tap.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the splash and anything else the start opened
		}
	}

	private Fragment ad(int position) {
		// This walks three nested fragment managers: the container fragment, then pager page 1
		// (the local page), then the ad pager. The tags follow FragmentPagerAdapter's
		// "android:switcher:<pager id>:<position>" naming.
		FragmentManager home = main.getSupportFragmentManager().findFragmentById(R.id.container)
				.getChildFragmentManager();
		Fragment local = home.findFragmentByTag("android:switcher:" + R.id.vPager + ":1");
		return local.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.ad_viewpager + ":" + position);
	}

	private void tap(int position) {
		ad(position).getView().findViewById(R.id.ad_fragment_img).performClick();
	}

	private Intent started(Class<?> c) {
		// Takes the next start off the queue, so each call checks a different intent.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertNotNull(c.getSimpleName() + " started", i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void adsShowAndAdvanceAndATapWithoutLoginAsksToLogIn() throws Exception {
		localPage();
		assertEquals(2, LocalMusicFragment.mAdAdapter.getCount());
		assertEquals("Free concert", LocalMusicFragment.mAdAdapter.getAdList().get(0).getName());
		ViewPager pager = (ViewPager) main.findViewById(R.id.ad_viewpager);
		assertEquals(0, pager.getCurrentItem());
		// This can pass only if the auto-advance fires within waitFor's 10 s limit.
		TestHost.waitFor(() -> pager.getCurrentItem() == 1); // every 5 s

		tap(0);
		assertEquals(app.getString(R.string.please_login), TestHost.toast());
		started(LoginActivity.class);
	}

	@Test
	public void loggedInAFreeVideoPlays() throws Exception {
		logIn();
		localPage();
		tap(0);
		// The chosen ad travels as the serialized "VideoList" extra.
		VideoList video = (VideoList) started(MvPlayAct2.class).getSerializableExtra("VideoList");
		assertEquals("101", video.getId());
		assertEquals("http://www.musicsite.example/mv/vad1.mp4", video.getUrl());
	}

	@Test
	public void loggedInAPaidVideoAsksToPayAndStaysLocked() throws Exception {
		logIn();
		localPage();
		// the pay state is not known yet (its check never answered): the tap asks the server first
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("0").commit();
		for (int round = 0; round < 2; round++) {
			tap(1);
			TestHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
			Intent ask = started(DialogActivity.class);
			assertEquals("please_pay", ask.getStringExtra("From"));
			assertEquals("102", ask.getStringExtra("videoid"));
			assertEquals("1001", ask.getStringExtra("userid"));
			// checked twice on each tap
			int checks = 2 + 2 * round;
			TestHost.waitFor(() -> payChecks.get() == checks);
			if (round == 1) {
				// The second round only shows that a failed payment still leaves the video asking
				// to be paid for.
				break; // still locked after the failed payment
			}
			// Builds the dialog from the started intent so that its OK button opens the pay
			// screen.
			DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
			dialog.findViewById(R.id.dialog_ok).performClick();
			Intent pay = started(WXTestPayActivity.class);
			assertEquals("102", pay.getStringExtra("videoid"));
			assertEquals("1001", pay.getStringExtra("userid"));
			WXTestPayActivity wx = Robolectric.buildActivity(WXTestPayActivity.class, pay).setup().get();
			assertEquals(app.getString(R.string.wx_pay_unavailable), TestHost.toast());
			assertTrue(wx.isFinishing());
		}
	}

	@Test
	public void loggedInAPaidVideoThatTheServerAnswersPaidPlays() throws Exception {
		// only here does the server answer the pay check as paid
		TestHost.server(new StandInServer(new File("stubs/server")) {
			// This answers every Live_Is_Pay as paid, whatever the liveid, and replaces the
			// counting server from setUp, so payChecks stays 0 here.
			@Override
			protected JSONObject answer(String method, Map<String, String> p) throws JSONException {
				return method.equals("Live_Is_Pay") ? new JSONObject().put("state", "1") : super.answer(method, p);
			}
		});
		logIn();
		localPage();
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("0").commit();
		tap(1);
		// The tap waits for the server's answer, which arrives on the main looper, so the start
		// has to be awaited.
		TestHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("102", ((VideoList) started(MvPlayAct2.class).getSerializableExtra("VideoList")).getId());
	}
}
