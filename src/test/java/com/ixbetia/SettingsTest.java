/*
 * Tests the settings page and the screens it opens, using StandInServer and the Robolectric
 * application. started() and newest() read activities from the application's started queue, and
 * open() builds the chosen one. commands() hands the player's start intents to the MPlayerService
 * that setUp obtains. Each test sets its own server version, network type and stored prefs. The
 * update tests check both the downloaded bytes and that no view intent for installing follows.
 */
package com.ixbetia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbetia.config.LocalPathConfig;
import com.ixbetia.model.VideoList;
import com.ixbetia.service.MPlayerService;
import com.ixbetia.ui.activity.DialogActivity;
import com.ixbetia.ui.activity.MainActivity;
import com.ixbetia.ui.activity.MeniuDialog;
import com.ixbetia.ui.activity.MvDialogActivity;
import com.ixbetia.ui.activity.MvPlayAct2;
import com.ixbetia.ui.activity.Online_KindList_Activity;
import com.ixbetia.ui.activity.SettingAboutActivity;
import com.ixbetia.ui.activity.SettingClearCacheActivity;
import com.ixbetia.ui.activity.SettingContactActivity;
import com.ixbetia.ui.activity.SettingFeedbackActivity;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.SharePersistent;
import com.ixbetia.widget.HorizontalListView;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.stat.StatService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import stubs.server.StandInServer;

/** Issue 11: the settings page and what it opens, updates, Wi-Fi-only, share, usage events. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Application app;
	/**
	 * cancelStopsTheUpdateDownload replaces this with a server that reads its own temporary
	 * directory.
	 */
	private StandInServer server;
	/**
	 * The player service that commands() delivers start intents to.
	 */
	private MPlayerService service;

	@Before
	public void setUp() throws Exception {
		server = TestHost.server();
		app = RuntimeEnvironment.getApplication();
		// Every data source reports a 30000 ms duration with no preparation delay, so playback can
		// start without real media.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		service = TestHost.player();
		// a static another test's Utility.isNetworkAllowed call may have left at NONE
		MusicApplication.CURRENT_NET_STATE = null;
	}

	/** The home screen turned to its third page, once its start-up update check has answered. */
	private MainActivity settingsPage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv4).performClick();
		// The wait ends on the update check's "already newest" toast, so the server's version must
		// not be newer than the app's. With a newer version, the start-up check asks to update
		// instead, as versionIsComparedOlderSameNewerAndAFailedCheckSaysSo shows.
		TestHost.waitFor(() -> main.getString(R.string.alrady_new_version).equals(TestHost.toast()));
		return main;
	}

	/** The latest started activity that matches; Robolectric hands them newest first, and those
	 * started after it are passed over. */
	private Intent started(Predicate<Intent> match) {
		Intent i;
		// Every intent read here is taken off the queue whether or not it matches. Intents passed
		// over on the way to a match, or all of them when none matches, are gone for later calls.
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			if (match.test(i)) {
				return i;
			}
		}
		return null;
	}

	private static Predicate<Intent> of(Class<?> c) {
		// Implicit intents, such as the view intents, have no component, hence the null check.
		return i -> i.getComponent() != null && i.getComponent().getClassName().equals(c.getName());
	}

	/**
	 * The constant is the receiver of equals, so an intent with no action simply does not match.
	 */
	private static final Predicate<Intent> VIEW = i -> Intent.ACTION_VIEW.equals(i.getAction());

	private Intent started(Class<?> c) {
		return started(of(c));
	}

	/** Whether the newest started activity matches, leaving it for started(). */
	private boolean newest(Predicate<Intent> match) {
		Intent i = shadowOf(app).peekNextStartedActivity();
		return i != null && match.test(i);
	}

	private <T extends Activity> T open(Class<T> c, Intent i) {
		// A null intent fails here with the class name in the message, rather than causing a
		// later, less clear error.
		assertNotNull(c.getSimpleName() + " started", i);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** TextViewVertical keeps its text to itself. */
	private static String vText(Activity a, int id) {
		return ReflectionHelpers.getField(a.findViewById(id), "text");
	}

	/** The host's part: hand the player service the start commands the app sent it. */
	private void commands() {
		Intent i;
		// Only intents that have an action and are aimed at MPlayerService are passed on; the rest
		// are read and dropped.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (i.getAction() != null && i.getComponent().getClassName().equals(MPlayerService.class.getName())) {
				service.onStartCommand(i, 0, 1);
			}
		}
		// Moving the main looper 200 ms ahead lets the work the service posted in response run
		// before the test checks playback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** The device's connection: a ConnectivityManager type, or -1 for none. */
	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A type below zero clears the active network, meaning no connection. Any other type
		// becomes a connected network of that type.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private VideoList video() {
		VideoList v = new VideoList();
		// The id "3" is what the MV play and share checks later look for.
		v.setId("3");
		v.setName("Video 3");
		v.setUrl("http://www.musicsite.example/mv/video3.mp4");
		return v;
	}

	private MvDialogActivity mvDialog() {
		return open(MvDialogActivity.class, new Intent(app, MvDialogActivity.class).putExtra("video", video()));
	}

	@Test
	public void settingsPageOpensItsEntries() throws Exception {
		// "user_logflag" set to "y" puts the app in the logged-in state, so the logout row checked
		// below should be visible.
		SharePersistent.getInstance().putString(app, "user_logflag", "y");
		MainActivity main = settingsPage();
		main.findViewById(R.id.setting_about).performClick();
		assertNotNull(started(SettingAboutActivity.class));
		main.findViewById(R.id.setting_feedback).performClick();
		assertNotNull(started(SettingFeedbackActivity.class));
		main.findViewById(R.id.setting_clear_cache).performClick();
		assertNotNull(started(SettingClearCacheActivity.class));
		main.findViewById(R.id.setting_exit).performClick();
		// The exit row opens MeniuDialog rather than closing the app at once.
		assertNotNull(started(MeniuDialog.class));
		// logout shows while logged in and asks first
		assertEquals(View.VISIBLE, main.findViewById(R.id.setting_logout).getVisibility());
		main.findViewById(R.id.setting_logout).performClick();
		assertEquals("login", started(DialogActivity.class).getStringExtra("From"));
		// the Wi-Fi-only row flips the switch and the pref the player reads
		CheckBox wifi = (CheckBox) main.findViewById(R.id.cb_wifi);
		assertFalse(wifi.isChecked());
		main.findViewById(R.id.setting_wifi).performClick();
		// Each check passes getBoolean the opposite of the expected value as its default, so only
		// a stored value can make it pass.
		assertTrue(SharePersistent.getInstance().getBoolean(app, "Network_Song", false));
		main.findViewById(R.id.setting_wifi).performClick();
		assertFalse(SharePersistent.getInstance().getBoolean(app, "Network_Song", true));
	}

	@Test
	public void aboutShowsVersionContactsAndPromoLinks() throws Exception {
		SettingAboutActivity about = open(SettingAboutActivity.class, new Intent(app, SettingAboutActivity.class));
		String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertEquals(versionName, ((TextView) about.findViewById(R.id.text_version_number)).getText().toString());

		about.findViewById(R.id.rl_contact_us).performClick();
		SettingContactActivity contact = open(SettingContactActivity.class, started(SettingContactActivity.class));
		assertEquals(app.getString(R.string.service_tel2), vText(contact, R.id.text_phone2));
		assertEquals(app.getString(R.string.service_email2), vText(contact, R.id.text_email2));

		// The images and links pair by index: the k-th image must open a view intent whose URL
		// ends in the k-th package name.
		int[] images = { R.id.propaganda_image_1, R.id.propaganda_image_2, R.id.propaganda_image_3 };
		String[] links = { "Logo.apk", "HomePageAct.apk", "CN_MusicPlayer.apk" };
		for (int k = 0; k < images.length; k++) {
			about.findViewById(images[k]).performClick();
			Intent view = started(VIEW);
			assertTrue(view.getDataString().endsWith("/phone_down/" + links[k]));
		}
	}

	@Test
	public void newerVersionAsksThenDownloadsAndTheCheckRefusesThePlaceholder() throws Exception {
		// Version 1.1 is newer than the app's own, so the check offers an update.
		server.data.put("version", "1.1");
		SettingAboutActivity about = open(SettingAboutActivity.class, new Intent(app, SettingAboutActivity.class));
		pastDoubleClickGuard();
		about.findViewById(R.id.rl_refresh).performClick();
		// Waits until the newest started activity is a DialogActivity without removing it, so
		// started() can then take it.
		TestHost.waitFor(() -> newest(of(DialogActivity.class)));
		DialogActivity ask = open(DialogActivity.class, started(DialogActivity.class));
		assertEquals(app.getString(R.string.update_judge), vText(ask, R.id.dialog_judge));
		File apk = new File(LocalPathConfig.LOCALPATH_UPDATE + "Update.apk");
		// Any earlier file is deleted first, so the byte comparison below can only pass on a new
		// download.
		apk.delete();
		ask.findViewById(R.id.dialog_ok).performClick();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress.isShowing());
		TestHost.waitFor(() -> !progress.isShowing());
		// The log holds the requested package name, which shows that the download went to the
		// server.
		assertTrue(server.log.contains("MO_MusicPlayer.apk"));
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/update.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		// the placeholder is not signed like this app: it never reaches the installer
		assertNull(started(VIEW));
	}

	/**
	 * Moves the main looper 1 s ahead and also sleeps 600 ms of real time, so a repeat-click guard
	 * timed by either clock lets the next click through.
	 */
	private static void pastDoubleClickGuard() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(600);
	}

	@Test
	public void versionIsComparedOlderSameNewerAndAFailedCheckSaysSo() throws Exception {
		SettingAboutActivity about = open(SettingAboutActivity.class, new Intent(app, SettingAboutActivity.class));
		pastDoubleClickGuard();
		// parts compare as numbers: 0.9.9 is older than 1.0
		for (String older : new String[] { "0.9", "1.0", "0.9.9" }) {
			server.data.put("version", older);
			// The toast count taken before each click lets the wait tell the new toast apart from
			// the one left by the previous round.
			int toasts = ShadowToast.shownToastCount();
			about.findViewById(R.id.rl_refresh).performClick();
			TestHost.waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals(about.getString(R.string.alrady_new_version), TestHost.toast());
			// A version that is not newer must not open the update dialog.
			assertNull(started(DialogActivity.class));
			pastDoubleClickGuard();
		}
		// a reply the server can't give is a failed check
		server.data.remove("version");
		about.findViewById(R.id.rl_refresh).performClick();
		// With no version in the data, the check ends in the net_err toast.
		TestHost.waitFor(() -> about.getString(R.string.net_err).equals(TestHost.toast()));
		// so is a version that is not dotted numbers
		pastDoubleClickGuard();
		server.data.put("version", "1.1b");
		int toasts = ShadowToast.shownToastCount();
		about.findViewById(R.id.rl_refresh).performClick();
		TestHost.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(about.getString(R.string.net_err), TestHost.toast());

		// newer at start: the home screen's own check asks to update
		server.data.put("version", "2.0");
		Robolectric.buildActivity(MainActivity.class).setup();
		TestHost.waitFor(() -> newest(of(DialogActivity.class)));
		// "update_Apk" marks the dialog as the start-up offer for the current package.
		assertEquals("update_Apk", started(DialogActivity.class).getStringExtra("From"));
	}

	@Test
	public void oldAndroidOffersTheAppUpdateAndTheCheckRefusesThePlaceholder() throws Exception {
		// ShadowBuild makes Build.VERSION.RELEASE read "4.4.2" for this test. The home screen's
		// start-up then asks with "upAppdate_Apk" instead.
		ShadowBuild.setVersionRelease("4.4.2");
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent ask = started(DialogActivity.class);
		assertEquals("upAppdate_Apk", ask.getStringExtra("From"));
		File apk = new File(LocalPathConfig.LOCALPATH_UPDATE + "UpdateApp.apk");
		apk.delete();
		open(DialogActivity.class, ask).findViewById(R.id.dialog_ok).performClick();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		TestHost.waitFor(() -> !progress.isShowing());
		// The old-Android package must be the one requested, and it is saved as UpdateApp.apk
		// rather than Update.apk.
		assertTrue(server.log.contains("MO_MusicPlayerOld.apk"));
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/update.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		// the placeholder is not signed like this app: it never reaches the installer
		assertNull(started(VIEW));
	}

	@Test
	public void cancelStopsTheUpdateDownload() throws Exception {
		// a stand-in serving a 64 KB package, written by the app into a pipe that is read after the tap
		File dir = Files.createTempDirectory("standin").toFile();
		// This server reads data.json and files from the temporary directory, so only the package
		// differs from the usual data.
		Files.copy(new File("stubs/server/data.json").toPath(), new File(dir, "data.json").toPath());
		new File(dir, "files").mkdir();
		// The package is 64 KB of zero bytes, and the read-back length below is compared against
		// this size.
		Files.write(new File(dir, "files/update.apk").toPath(), new byte[64 * 1024]);
		server = TestHost.server(new StandInServer(dir));
		server.data.put("version", "1.1");
		File apk = new File(LocalPathConfig.LOCALPATH_UPDATE + "Update.apk");
		apk.delete();
		apk.getParentFile().mkdirs();
		// mkfifo puts a named pipe where the app writes the package. Opening it for writing blocks
		// until a reader opens it, so the download cannot finish before cancel is tapped. The host
		// must have mkfifo, and it must exit with status 0.
		assertEquals(0, new ProcessBuilder("mkfifo", apk.getPath()).start().waitFor());
		SettingAboutActivity about = open(SettingAboutActivity.class, new Intent(app, SettingAboutActivity.class));
		pastDoubleClickGuard();
		about.findViewById(R.id.rl_refresh).performClick();
		TestHost.waitFor(() -> newest(of(DialogActivity.class)));
		open(DialogActivity.class, started(DialogActivity.class)).findViewById(R.id.dialog_ok).performClick();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// Waiting for the request ensures the download has started before cancel is tapped.
		TestHost.waitFor(() -> server.log.contains("MO_MusicPlayer.apk"));
		progress.findViewById(R.id.updateManager_cancle).performClick();
		assertFalse(progress.isShowing());
		// The read runs on its own thread. Opening the pipe lets the blocked writer go on, and the
		// read returns once the app closes its end.
		FutureTask<byte[]> written = new FutureTask<byte[]>(() -> Files.readAllBytes(apk.toPath()));
		new Thread(written).start();
		// Fewer than 64 KB written means the cancel stopped the download. The 10 s limit turns a
		// writer that never closes into a failure instead of a hang.
		assertTrue(written.get(10, TimeUnit.SECONDS).length < 64 * 1024);
		// Removing the pipe frees the path for the other update tests, which write Update.apk as a
		// regular file.
		apk.delete();
	}

	@Test
	public void feedbackRefusesAnEmptyMessageAndSendsOne() throws Exception {
		MainActivity main = settingsPage();
		main.findViewById(R.id.setting_feedback).performClick();
		SettingFeedbackActivity fb = open(SettingFeedbackActivity.class, started(SettingFeedbackActivity.class));
		fb.findViewById(R.id.FD_submit).performClick();
		assertEquals(fb.getString(R.string.please_enter_the_content), TestHost.toast());
		// An empty message must not send any feedback request.
		assertFalse(server.log.contains("feedback_back"));

		((EditText) fb.findViewById(R.id.FD_content)).setText("More folk songs & videos");
		((EditText) fb.findViewById(R.id.FD_contact)).setText("13800000000");
		server.stop(); // no reply at all: the dialog closes and the screen stays
		fb.findViewById(R.id.FD_submit).performClick();
		Dialog sending = ShadowDialog.getLatestDialog();
		TestHost.waitFor(() -> !sending.isShowing());
		assertEquals(fb.getString(R.string.net_err), TestHost.toast());
		assertFalse(fb.isFinishing());
		server.start(80);
		fb.findViewById(R.id.FD_submit).performClick();
		TestHost.waitFor(fb::isFinishing);
		// The log entry still contains the "&", so the message reached the server whole.
		assertTrue(server.log.contains("feedback:More folk songs & videos"));
		assertEquals(fb.getString(R.string.feedback_success), TestHost.toast());
	}

	private File cachedImage() throws Exception {
		// StorageUtils gives the image loader's cache directory for the app, and a 20000-byte file
		// there gives the clear screen something to delete.
		File f = new File(StorageUtils.getCacheDirectory(app), "12345");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[20000]);
		return f;
	}

	@Test
	public void clearCacheDeletesTheImageCache() throws Exception {
		MainActivity main = settingsPage();
		main.findViewById(R.id.setting_clear_cache).performClick();
		SettingClearCacheActivity clear = open(SettingClearCacheActivity.class, started(SettingClearCacheActivity.class));
		File image = cachedImage();
		clear.findViewById(R.id.dialog_ok).performClick();
		assertFalse(image.exists());
		assertEquals(clear.getString(R.string.wipe_cache), TestHost.toast());
		assertTrue(clear.isFinishing());
	}

	@Test
	public void clearCacheAnswers202WhenThereWasACache201WhenNotAndCancelKeepsIt() throws Exception {
		// Order matters here. The cancel keeps the file, so the second screen clears a real cache
		// and answers 202. The third finds it already gone and answers 201.
		File image = cachedImage();
		SettingClearCacheActivity cancel = open(SettingClearCacheActivity.class, new Intent(app, SettingClearCacheActivity.class));
		cancel.findViewById(R.id.dialog_cancle).performClick();
		assertTrue(cancel.isFinishing());
		// Cancel leaves RESULT_CANCELED as the result and the cached file in place.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
		assertTrue(image.exists());

		SettingClearCacheActivity full = open(SettingClearCacheActivity.class, new Intent(app, SettingClearCacheActivity.class));
		full.findViewById(R.id.dialog_ok).performClick();
		assertEquals(202, shadowOf(full).getResultCode());

		SettingClearCacheActivity empty = open(SettingClearCacheActivity.class, new Intent(app, SettingClearCacheActivity.class));
		empty.findViewById(R.id.dialog_ok).performClick();
		assertEquals(201, shadowOf(empty).getResultCode());
	}

	@Test
	public void exitStopsPlaybackAndClosesEveryScreen() throws Exception {
		MainActivity main = settingsPage();
		SettingAboutActivity about = open(SettingAboutActivity.class, new Intent(app, SettingAboutActivity.class));
		HorizontalListView songs = songList();
		// Rows exist as children because songList laid the list out; 0 is passed as the item id.
		songs.performItemClick(songs.getChildAt(0), 0, 0);
		// The song tap only sends a start intent; commands() delivers it to the service so that
		// playback actually begins.
		commands();
		assertTrue(MusicApplication.getInstance().getPlayEventInterface().isPlaying());

		main.findViewById(R.id.setting_exit).performClick();
		MeniuDialog menu = open(MeniuDialog.class, started(MeniuDialog.class));
		assertEquals(app.getString(R.string.meniu_text_exit), vText(menu, R.id.exit_app));
		menu.findViewById(R.id.exit_app).performClick();
		assertFalse(MusicApplication.getInstance().getPlayEventInterface().isPlaying());
		assertTrue(main.isFinishing());
		// The about screen was opened on its own, not from the home screen, and the exit must
		// still finish it.
		assertTrue(about.isFinishing());
		assertTrue(menu.isFinishing());
	}

	/** The first song category's list, laid out. */
	private HorizontalListView songList() throws Exception {
		Intent in = new Intent(app, Online_KindList_Activity.class).putExtra("title", "Folk")
				.putExtra("from", 1).putExtra("selectid", 1);
		Online_KindList_Activity act = open(Online_KindList_Activity.class, in);
		HorizontalListView list = (HorizontalListView) act.findViewById(R.id.hslist);
		// The test waits for an adapter with rows, then lays the list out at 1000 by 800, which
		// creates the child views that getChildAt returns.
		TestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.layout(0, 0, 1000, 800);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	@Test
	public void wifiOnlyRefusesStreamingOnMobileAndPlaysOnWifi() throws Exception {
		MainActivity main = settingsPage();
		// One click on the Wi-Fi row turns the Wi-Fi-only pref on, as settingsPageOpensItsEntries
		// shows.
		main.findViewById(R.id.setting_wifi).performClick();
		HorizontalListView songs = songList();

		network(ConnectivityManager.TYPE_MOBILE);
		songs.performItemClick(songs.getChildAt(0), 0, 0);
		commands();
		assertEquals(app.getString(R.string.only_play_with_wifi), TestHost.toast());
		// On mobile data the song is refused with a toast and nothing plays.
		assertFalse(MusicApplication.getInstance().getPlayEventInterface().isPlaying());
		MvDialogActivity mv = mvDialog();
		mv.findViewById(R.id.mv_play).performClick();
		assertEquals(app.getString(R.string.only_play_with_wifi), TestHost.toast());
		assertNull(started(MvPlayAct2.class));

		network(ConnectivityManager.TYPE_WIFI);
		// A different row is tapped on Wi-Fi, so whatever plays comes from this tap.
		songs.performItemClick(songs.getChildAt(1), 1, 1);
		commands();
		assertTrue(MusicApplication.getInstance().getPlayEventInterface().isPlaying());
		mv.findViewById(R.id.mv_play).performClick();
		// The MV play intent carries the VideoList from video() under "VideoList", with id "3".
		assertEquals("3", ((VideoList) started(MvPlayAct2.class).getSerializableExtra("VideoList")).getId());
	}

	@Test
	public void wifiRuleOnEachNetworkState() throws Exception {
		// switch off: mobile data plays
		network(ConnectivityManager.TYPE_MOBILE);
		// With the pref unset, the MV still plays over mobile data.
		mvDialog().findViewById(R.id.mv_play).performClick();
		assertNotNull(started(MvPlayAct2.class));

		// The pref is turned on directly rather than through the settings row.
		SharePersistent.getInstance().putBoolean(app, "Network_Song", true);
		int[] states = { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, -1 };
		boolean[] plays = { true, false, true }; // with no network the player finds out itself
		for (int k = 0; k < states.length; k++) {
			network(states[k]);
			mvDialog().findViewById(R.id.mv_play).performClick();
			// A new dialog is opened for each state. On failure the message names the state, with
			// -1 meaning no network.
			assertEquals("state " + states[k], plays[k], started(MvPlayAct2.class) != null);
		}
	}

	@Test
	public void shareHandsTheAppAndAVideoToTheChooser() throws Exception {
		SettingAboutActivity about = open(SettingAboutActivity.class, new Intent(app, SettingAboutActivity.class));
		about.findViewById(R.id.rl_share_app).performClick();
		Intent send = chosen();
		assertEquals(app.getString(R.string.share_app_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.share_app_desc)));
		// The shared app text begins with the app description and ends with the download page.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/Phone_Down.htm"));

		MvDialogActivity mv = mvDialog();
		mv.findViewById(R.id.mv_share).performClick();
		// Sharing an MV sends a link that ends with its id, and the MV dialog closes afterwards.
		assertTrue(chosen().getStringExtra(Intent.EXTRA_TEXT).endsWith("/mvPlay.aspx?id=3"));
		assertTrue(mv.isFinishing());
	}

	private Intent chosen() {
		// Takes the latest chooser intent, whose EXTRA_INTENT holds the ACTION_SEND intent the app
		// built.
		Intent chooser = started(i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void homeScreenReportsUsageEvents() throws Exception {
		// EVENTS is static, so it is cleared first to drop anything recorded by earlier tests.
		StatService.EVENTS.clear();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		String name = MainActivity.class.getName();
		// onCreate records a custom event with no arguments, and onResume records the activity's
		// class name.
		assertTrue(StatService.EVENTS.contains("trackCustomEvent:onCreate:[]"));
		assertTrue(StatService.EVENTS.contains("onResume:" + name));
		home.pause();
		// After the pause, the last recorded event must be onPause for the same class.
		assertEquals("onPause:" + name, StatService.EVENTS.get(StatService.EVENTS.size() - 1));
	}
}
