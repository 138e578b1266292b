/*
 * Robolectric tests that drive the login, register, password, logout, favourites and song dialog
 * screens through their views and check toasts, stored preferences, started intents and the log of
 * calls the server received. Each test registers and logs in through the same helpers a user would
 * go through, and these wait on TestHost.waitFor because the server answers asynchronously. The
 * server field always refers to the server in use, since failing() swaps in one that can be made
 * to fail a chosen method, and count() reads that server's log. The helpers at the end find
 * started activities and services, force layout passes and read the EditTexts and preferences.
 */
package com.ixbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbetia.model.Music;
import com.ixbetia.model.Singer;
import com.ixbetia.service.MPlayerService;
import com.ixbetia.ui.activity.AlbumInfoActivity;
import com.ixbetia.ui.activity.DialogActivity;
import com.ixbetia.ui.activity.DialogFActivity;
import com.ixbetia.ui.activity.FavoriteManageActivity;
import com.ixbetia.ui.activity.FavoriteMusicActivity;
import com.ixbetia.ui.activity.InputPhoneActivity;
import com.ixbetia.ui.activity.LoginActivity;
import com.ixbetia.ui.activity.MainActivity;
import com.ixbetia.ui.activity.RegisterActivity;
import com.ixbetia.ui.activity.RetrievePasswordActivity;
import com.ixbetia.ui.activity.SingerInfoActivity;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.SharePersistent;
import com.ixbetia.widget.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import stubs.server.StandInServer;

/** Login, register, retrieve password, logout, favourites and the song dialog, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Eleven digits; the rules test uses a ten-digit number to reach the length check.
	 */
	private static final String PHONE = "13800138000";
	private StandInServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// failing() may replace this later, so count() always reads the log of the server that
		// receives the calls.
		server = TestHost.server();
		app = RuntimeEnvironment.getApplication();
		// registering reads the device id: the user grants the phone permission
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	// ---- jobs ----

	@Test
	public void favouritesTileAsksForLoginAndLoginStoresTheUser() throws Exception {
		register(PHONE, "secret1");
		TestHost.player();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Not logged in yet, so the tile is expected to show please_login and start LoginActivity,
		// which next() then picks out.
		main.findViewById(R.id.favorite).performClick();
		assertEquals(app.getString(R.string.please_login), TestHost.toast());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				next(main, LoginActivity.class)).setup().get();
		type(login, R.id.et_userphone, PHONE);
		type(login, R.id.et_password, "secret1");
		// With the remember box clicked, the password is expected in the preferences as well as
		// the phone.
		login.findViewById(R.id.ch_RemPassword).performClick();
		login.findViewById(R.id.loginBtn_rl).performClick();
		TestHost.waitFor(login::isFinishing);
		assertEquals(app.getString(R.string.login_success), TestHost.toast());
		assertEquals("y", pref("user_logflag"));
		assertEquals(PHONE, pref("Phone"));
		assertEquals("secret1", pref("Password"));
		// The id is whatever numeric id the server assigned at registration.
		assertTrue(pref("UserId").matches("\\d+"));
		// logged in, the tile opens the favourites
		main.findViewById(R.id.favorite).performClick();
		next(main, FavoriteMusicActivity.class);
	}

	@Test
	public void registerFromLoginGetsACodeCountsDownAndRegisters() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.registerBtn_rl).performClick();
		Intent toRegister = next(login, RegisterActivity.class);
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		askCode(reg, PHONE, "secret1");
		TextView button = (TextView) reg.findViewById(R.id.msg_code);
		assertFalse(button.isClickable());
		// The countdown shows 60, or 59 if one tick already ran; idling the main looper 61 seconds
		// runs the whole countdown, after which the button is clickable again with empty text.
		assertTrue(button.getText().toString().matches("(59|60)"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(button.isClickable());
		assertEquals("", button.getText().toString());

		// Reads the code from the same preference key that askCode waited on to change.
		type(reg, R.id.et_identifying_code, pref("123456"));
		reg.findViewById(R.id.rl_btn_regist).performClick();
		TestHost.waitFor(reg::isFinishing);
		assertEquals(app.getString(R.string.register_success), TestHost.toast());
		assertEquals(RegisterActivity.BACK_CODE_REGISTER, shadowOf(reg).getResultCode());
		// back on the login screen the new account is filled in
		shadowOf(login).receiveResult(toRegister, RegisterActivity.BACK_CODE_REGISTER, null);
		assertEquals(PHONE, text(login, R.id.et_userphone));
		assertEquals("secret1", text(login, R.id.et_password));

		// the same phone again is refused by the server
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		askCode(again, PHONE, "secret2");
		type(again, R.id.et_identifying_code, pref("123456"));
		again.findViewById(R.id.rl_btn_regist).performClick();
		// A second registration of the same phone is refused, which shows the register string as a
		// toast and keeps the screen open.
		TestHost.waitFor(() -> app.getString(R.string.register).equals(TestHost.toast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void retrievePasswordSetsANewPasswordThatLogsIn() throws Exception {
		register(PHONE, "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.retrieve_password_rl).performClick();
		InputPhoneActivity input = Robolectric.buildActivity(InputPhoneActivity.class,
				next(login, InputPhoneActivity.class)).setup().get();
		type(input, R.id.et_usersphone, PHONE);
		input.findViewById(R.id.btn_regist).performClick();
		Intent toRetrieve = next(input, RetrievePasswordActivity.class);
		assertEquals(PHONE, toRetrieve.getStringExtra("tel"));

		// Taken before the screen opens, so the wait below notices a new code rather than the one
		// from registration.
		String oldCode = pref("123456");
		RetrievePasswordActivity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class,
				toRetrieve).setup().get();
		// the code is asked for by itself on opening
		TestHost.waitFor(() -> !pref("123456").equals(oldCode));
		type(retrieve, R.id.et_password1, "newpass");
		type(retrieve, R.id.et_correct, "newpass");
		type(retrieve, R.id.et_identifying_code, pref("123456"));
		retrieve.findViewById(R.id.btn_regist).performClick();
		TestHost.waitFor(retrieve::isFinishing);
		assertEquals(app.getString(R.string.change_success), TestHost.toast());

		// The old password must now be refused and the new one accepted.
		assertFalse(login("secret1").isFinishing());
		assertTrue(login("newpass").isFinishing());
	}

	@Test
	public void logoutFromSettingsAsksAndClearsTheLogin() throws Exception {
		register(PHONE, "secret1");
		login("secret1");
		TestHost.player();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		// iv4 switches to the settings page, where the logout entry is shown only while logged in.
		main.findViewById(R.id.iv4).performClick();
		View logout = main.findViewById(R.id.setting_logout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		Intent ask = next(main, DialogActivity.class);
		assertEquals("login", ask.getStringExtra("From"));
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
		dialog.findViewById(R.id.dialog_ok).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(app.getString(R.string.exit_success), TestHost.toast());
		assertFalse(MusicApplication.checkLogin(app));
		assertEquals("", pref("Phone"));
		// back on the settings page the entry is gone
		home.pause().resume();
		assertEquals(View.GONE, logout.getVisibility());
	}

	@Test
	public void favouritesListPagesPlaysAndManagesTheCollectedSongs() throws Exception {
		register(PHONE, "secret1");
		login("secret1");
		TestHost.player();
		// Twenty-seven songs span two pages of 25, so the list first shows 25 and fetches 2 more.
		for (int id = 1; id <= 27; id++) {
			collect(id);
		}
		FavoriteMusicActivity fav = Robolectric.buildActivity(FavoriteMusicActivity.class).setup().get();
		HorizontalListView songs = (HorizontalListView) fav.findViewById(R.id.hslist);
		TestHost.waitFor(() -> songs.getAdapter().getCount() == 25);
		// showing row 25 fetches the next page
		songs.setSelection(24);
		layout(fav);
		TestHost.waitFor(() -> songs.getAdapter().getCount() == 27);

		songs.setSelection(0);
		layout(fav);
		Music first = (Music) songs.getAdapter().getItem(0);
		songs.performItemClick(songs.getChildAt(0), 0, 0);
		// lastService drains the started services and keeps the last, which must be the play
		// request for the clicked song.
		assertEquals(MPlayerService.ACTION_PLAY, lastService().getAction());
		assertEquals(first.getId(), MusicApplication.getInstance().fetchPlaylist().getSelectedTrack().getId());

		// the row button opens the manage dialog; delete removes it at the server and the list reloads
		songs.getChildAt(0).findViewById(R.id.expandable_toggle_button).performClick();
		Intent toManage = next(fav, FavoriteManageActivity.class);
		FavoriteManageActivity manage = Robolectric.buildActivity(FavoriteManageActivity.class, toManage)
				.setup().get();
		manage.findViewById(R.id.txt_music_delete).performClick();
		TestHost.waitFor(manage::isFinishing);
		shadowOf(fav).receiveResult(toManage, shadowOf(manage).getResultCode(), null);
		// The reload starts again from page one: 25 rows, and the first is no longer the deleted
		// song.
		TestHost.waitFor(() -> songs.getAdapter().getCount() == 25
				&& ((Music) songs.getAdapter().getItem(0)).getId() != first.getId());
		// paging starts again from the first page: row 25 fetches page 2, the last of the 26 left
		songs.setSelection(24);
		layout(fav);
		TestHost.waitFor(() -> songs.getAdapter().getCount() == 26);

		// join adds a song to the playlist
		Music second = (Music) songs.getAdapter().getItem(0);
		Intent join = new Intent(app, FavoriteManageActivity.class).putExtra("music", second);
		FavoriteManageActivity manage2 = Robolectric.buildActivity(FavoriteManageActivity.class, join).setup().get();
		manage2.findViewById(R.id.txt_music_join).performClick();
		assertTrue(manage2.isFinishing());
		assertTrue(MusicApplication.getInstance().fetchPlaylist().getPlaylist().stream()
				.anyMatch(m -> m.getId() == second.getId()));
	}

	@Test
	public void cancellingACollectedSingerDeletesItAtTheServer() throws Exception {
		register(PHONE, "secret1");
		login("secret1");
		Intent singerIntent = new Intent(app, SingerInfoActivity.class).putExtra("singer_id", "1");
		SingerInfoActivity singerInfo = Robolectric.buildActivity(SingerInfoActivity.class, singerIntent)
				.setup().get();
		singerInfo.singerMycollect(PHONE, "1");
		TestHost.waitFor(() -> app.getString(R.string.collect_success).equals(TestHost.toast()));

		FavoriteMusicActivity fav = Robolectric.buildActivity(FavoriteMusicActivity.class).setup().get();
		Singer singer = new Singer();
		singer.setId("1");
		// The delete count is taken first so the wait only succeeds on a new collect_delete call.
		int deletes = count("collect_delete");
		fav.cancel_Singer_Collect(singer);
		TestHost.waitFor(() -> count("collect_delete") > deletes);
		// gone at the server: collecting it again succeeds
		ShadowToast.reset();
		singerInfo.singerMycollect(PHONE, "1");
		TestHost.waitFor(() -> app.getString(R.string.collect_success).equals(TestHost.toast()));
	}

	@Test
	public void songDialogFromAnAlbumListDownloadsOnlyLoggedInSharesAndCollects() throws Exception {
		Intent album = new Intent(app, AlbumInfoActivity.class).putExtra("album_id", "1");
		AlbumInfoActivity info = Robolectric.buildActivity(AlbumInfoActivity.class, album).setup().get();
		HorizontalListView list = (HorizontalListView) info.findViewById(R.id.hslist);
		// Rows exist only after the album's songs arrive; the layout pass then creates the row
		// views whose toggle buttons are clicked.
		TestHost.waitFor(() -> list.getAdapter().getCount() > 0);
		layout(info);
		list.getChildAt(0).findViewById(R.id.expandable_toggle_button).performClick();
		Intent toDialog = next(info, DialogFActivity.class);

		DialogFActivity dialog = Robolectric.buildActivity(DialogFActivity.class, toDialog).setup().get();
		// Download is refused while logged out, and that dialog finishes, so a new one is built
		// from the same intent for each later step.
		dialog.findViewById(R.id.txt_music_download).performClick();
		assertEquals(app.getString(R.string.please_login), TestHost.toast());
		assertTrue(dialog.isFinishing());

		dialog = Robolectric.buildActivity(DialogFActivity.class, toDialog).setup().get();
		dialog.findViewById(R.id.txt_music_share).performClick();
		// Sharing needs no login and opens the system chooser.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(dialog).getNextStartedActivity().getAction());

		register(PHONE, "secret1");
		login("secret1");
		dialog = Robolectric.buildActivity(DialogFActivity.class, toDialog).setup().get();
		dialog.findViewById(R.id.txt_music_collection).performClick();
		TestHost.waitFor(() -> app.getString(R.string.collect_success).equals(TestHost.toast()));
	}

	// ---- rules ----

	@Test
	public void registerChecksPhoneLengthPasswordMatchAndTheCode() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Ten digits, one short of PHONE, so the code button stops at the length check.
		type(reg, R.id.et_usersphone, "1380013800");
		type(reg, R.id.et_password1, "secret1");
		type(reg, R.id.et_correct, "secret1");
		reg.findViewById(R.id.msg_code).performClick();
		assertEquals(app.getString(R.string.log_name_error), TestHost.toast());

		type(reg, R.id.et_usersphone, PHONE);
		type(reg, R.id.et_correct, "secret2");
		reg.findViewById(R.id.msg_code).performClick();
		assertEquals(app.getString(R.string.password_inconsistent), TestHost.toast());
		// Neither refused attempt reached the server for a code.
		assertEquals(0, count("sendSms"));

		askCode(reg, PHONE, "secret1");
		String code = pref("123456");
		// Types a code certain to differ from the real one: 654321 when the real one is 123456,
		// otherwise 123456.
		type(reg, R.id.et_identifying_code, code.equals("123456") ? "654321" : "123456");
		reg.findViewById(R.id.rl_btn_regist).performClick();
		assertEquals(app.getString(R.string.log_sms_error), TestHost.toast());
		// A wrong code is caught before any registration request is sent.
		assertEquals(0, count("Active_UserEntry_new"));
	}

	@Test
	public void loginWithAWrongPasswordStaysLoggedOut() throws Exception {
		register(PHONE, "secret1");
		LoginActivity login = login("wrong12");
		assertFalse(login.isFinishing());
		assertFalse(MusicApplication.checkLogin(app));
		// The screen stays open and no success toast appears, whatever the refusal message is.
		assertNotEquals(app.getString(R.string.login_success), TestHost.toast());
	}

	@Test
	public void collectingTheSameSongTwiceSaysItIsAlreadyCollected() throws Exception {
		register(PHONE, "secret1");
		login("secret1");
		assertEquals(app.getString(R.string.collect_success), collect(3));
		// The second collect of the same song is answered with hascollect instead of success.
		assertEquals(app.getString(R.string.hascollect), collect(3));
	}

	@Test
	public void aFailedLoginClosesTheLoadingDialogAndSaysWhy() throws Exception {
		boolean[] down = { false };
		// Installed before registering so this server handles every call in the test; down[0] is
		// read on each request, so flipping it later takes effect at once.
		failing("Active_Entry_new", down);
		register(PHONE, "secret1");
		login("wrong12");
		TestHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A refused login shows the message the server sent and closes the loading dialog.
		assertEquals("wrong phone or password", TestHost.toast());

		down[0] = true;
		LoginActivity login = login("secret1");
		TestHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// With the method failing, the login shows net_err, closes its dialog and keeps the screen
		// open.
		assertEquals(app.getString(R.string.net_err), TestHost.toast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void favouritesThatFailToLoadCloseTheLoadingDialogKeepTheListAndAreAskedAgain() throws Exception {
		boolean[] down = { false };
		// Only the favourites list call can fail, so registering, logging in and collecting still
		// work.
		failing("collectList", down);
		register(PHONE, "secret1");
		login("secret1");
		for (int id = 1; id <= 26; id++) {
			collect(id);
		}
		FavoriteMusicActivity fav = Robolectric.buildActivity(FavoriteMusicActivity.class).setup().get();
		HorizontalListView songs = (HorizontalListView) fav.findViewById(R.id.hslist);
		TestHost.waitFor(() -> songs.getAdapter().getCount() == 25);
		Thread.sleep(300); // the first page's finish, which closes the dialog too, arrives
		layout(fav);

		// page 2 finds the server gone, then fails: each time the next scroll to the end asks again
		server.stop();
		songs.setSelection(24);
		layout(fav);
		Dialog gone = ShadowDialog.getLatestDialog();
		TestHost.waitFor(() -> !gone.isShowing());
		server.start(80);
		// Scrolling back to the top before each return to row 25 makes the list reach its end
		// anew, so it asks for page 2 again.
		songs.setSelection(0);
		layout(fav);
		// This time the server answers but with an error, the second kind of failure.
		down[0] = true;
		songs.setSelection(24);
		layout(fav);
		Dialog page = ShadowDialog.getLatestDialog();
		TestHost.waitFor(() -> !page.isShowing());
		down[0] = false;
		songs.setSelection(0);
		layout(fav);
		songs.setSelection(24);
		layout(fav);
		// With the method working again, the same scroll loads page 2 and all 26 songs.
		TestHost.waitFor(() -> songs.getAdapter().getCount() == 26);
		songs.setSelection(0);
		layout(fav);
		songs.getChildAt(0).findViewById(R.id.expandable_toggle_button).performClick();
		Intent toManage = next(fav, FavoriteManageActivity.class);

		// the reload on return fails: the dialog closes and the songs stay
		down[0] = true;
		// A result from the manage screen reloads the list; the failing reload must close its
		// dialog and leave the 26 rows shown.
		shadowOf(fav).receiveResult(toManage, Activity.RESULT_OK, null);
		Dialog reload = ShadowDialog.getLatestDialog();
		TestHost.waitFor(() -> !reload.isShowing());
		assertEquals(26, songs.getAdapter().getCount());

		// opening the screen while the list fails to load
		Robolectric.buildActivity(FavoriteMusicActivity.class).setup();
		Dialog open = ShadowDialog.getLatestDialog();
		// A new screen must show its own loading dialog, different from the reload's, and that one
		// must close too.
		assertTrue(open != reload);
		TestHost.waitFor(() -> !open.isShowing());
	}

	// ---- the user's steps ----

	/** The stand-in, answering 500 to the method while down[0] holds. */
	private void failing(String method, boolean[] down) throws Exception {
		// Overrides answer so a JSONException is thrown for the chosen method while down[0] is
		// true, and every other call goes through unchanged.
		server = TestHost.server(new StandInServer(new File("stubs/server")) {
			@Override
			protected JSONObject answer(String m, Map<String, String> p) throws JSONException {
				if (down[0] && m.equals(method)) {
					throw new JSONException("down");
				}
				return super.answer(m, p);
			}
		});
	}

	/** Fills the register form and presses the code button; the stand-in's code arrives. */
	private void askCode(RegisterActivity reg, String phone, String password) throws Exception {
		type(reg, R.id.et_usersphone, phone);
		type(reg, R.id.et_password1, password);
		type(reg, R.id.et_correct, password);
		// The code preference is read before the click so the wait can tell when a new code has
		// arrived.
		String old = pref("123456");
		reg.findViewById(R.id.msg_code).performClick();
		TestHost.waitFor(() -> !pref("123456").equals(old));
	}

	private void register(String phone, String password) throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		askCode(reg, phone, password);
		type(reg, R.id.et_identifying_code, pref("123456"));
		reg.findViewById(R.id.rl_btn_regist).performClick();
		// Registration counts as done only once the screen finishes itself after the server
		// accepts.
		TestHost.waitFor(reg::isFinishing);
	}

	/** Logs PHONE in; the screen closes when the server accepts. */
	private LoginActivity login(String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_userphone, PHONE);
		type(login, R.id.et_password, password);
		// Counting login calls first makes the wait end only after this attempt reached the
		// server.
		int tries = count("Active_Entry_new");
		login.findViewById(R.id.loginBtn_rl).performClick();
		TestHost.waitFor(() -> count("Active_Entry_new") > tries);
		// a refused login stays open: give its answer time to arrive
		long until = System.currentTimeMillis() + 1500;
		// Waits until the screen finishes or 1.5 seconds pass; callers then check isFinishing to
		// tell an accepted login from a refused one.
		TestHost.waitFor(() -> login.isFinishing() || System.currentTimeMillis() > until);
		return login;
	}

	/** The song dialog's collect entry for song id; returns the toast it shows. */
	private String collect(int id) throws Exception {
		Music music = new Music();
		music.setId(id);
		Intent intent = new Intent(app, DialogFActivity.class).putExtra("music", music);
		DialogFActivity dialog = Robolectric.buildActivity(DialogFActivity.class, intent).setup().get();
		// The answer is awaited as one more shown toast, since success and already-collected show
		// different texts.
		int shown = ShadowToast.shownToastCount();
		dialog.findViewById(R.id.txt_music_collection).performClick();
		TestHost.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return TestHost.toast();
	}

	// ---- reading the screens ----

	private Intent next(Activity from, Class<?> screen) {
		Intent intent;
		// Drains started activities in order until one targets the given class; the ones before it
		// are discarded, and having none throws.
		while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		throw new AssertionError(screen.getSimpleName() + " not started");
	}

	private Intent lastService() {
		Intent intent, last = null;
		// Drains the started services and returns the last one, or null when none was started.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			last = intent;
		}
		return last;
	}

	private void layout(Activity a) {
		// Requesting layout and then idling the main looper 100 ms lets the list lay out rows for
		// a new selection and run what that posts, such as fetching a page.
		a.getWindow().getDecorView().requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private String pref(String key) {
		// Missing keys read as empty, which is what the logout test expects for the phone.
		return SharePersistent.getInstance().getString(app, key, "");
	}

	private int count(String method) {
		// Counts the calls of the given method in the server log while holding the log's monitor.
		synchronized (server.log) {
			return Collections.frequency(server.log, method);
		}
	}
}
