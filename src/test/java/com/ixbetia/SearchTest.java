/*
 * Tests the search flow in Robolectric. The letter-key screens and the keyword keyboard each build
 * an intent for SearchDetailActivity that carries the query under "mtext" and the type under
 * "ids". In the cases here, 1 is songs, 2 is singers and 3 is albums. The results tests start that
 * screen directly through results(), which waits for its loading dialog to close. Paging, failure
 * and retry are measured by counting "keywords_search" entries in StandInServer's log. Helper
 * methods send touch events to views and keyboard keys, and write private fields by reflection.
 */
package com.ixbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixbetia.model.Music;
import com.ixbetia.ui.activity.AlbumInfoActivity;
import com.ixbetia.ui.activity.HelpActivity;
import com.ixbetia.ui.activity.KeywordSearchActivity;
import com.ixbetia.ui.activity.Online_Kind_Activity;
import com.ixbetia.ui.activity.SearchActivity;
import com.ixbetia.ui.activity.SearchDetailActivity;
import com.ixbetia.ui.activity.SearchMusicActivity;
import com.ixbetia.ui.activity.SingerInfoActivity;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.widget.FlippingLoadingDialog;
import com.ixbetia.widget.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/** Search: the letter-key screens, the keyword keyboard, and the results list. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Runs the same checks on two screens. SearchActivity is reached from the category screen's
	 * search button, and SearchMusicActivity is started with no extras. Each must refuse an empty
	 * query, send a letter with the album type, and open the keyword screen.
	 */
	@Test
	public void letterKeyScreensToastEmptyQueryAndPassTheChosenType() throws Exception {
		TestHost.server();
		Intent kind = new Intent().putExtra("title", "Songs").putExtra("from", 1);
		Online_Kind_Activity online = Robolectric.buildActivity(Online_Kind_Activity.class, kind).setup().get();
		online.findViewById(R.id.search_btn).performClick();
		// The search button must start SearchActivity, and that same intent is reused below so the
		// screen gets the extras the category screen passed.
		Intent opened = shadowOf(online).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());

		// The second screen is built with no intent, so it has to work without any extras.
		Activity[] screens = { Robolectric.buildActivity(SearchActivity.class, opened).setup().get(),
				Robolectric.buildActivity(SearchMusicActivity.class).setup().get() };
		for (Activity screen : screens) {
			// the letters the keys append are blank in the sources: the query stays empty
			ShadowToast.reset();
			// Three letter keys are pressed. The toasts were reset just above, so the toast read
			// after the search comes from this screen.
			for (int key : new int[] { R.id.a, R.id.zh, R.id.lh }) {
				screen.findViewById(key).performClick();
			}
			screen.findViewById(R.id.search).performClick();
			// please_input is the refusal for an empty query, and no activity is started.
			assertEquals(screen.getString(R.string.please_input), TestHost.toast());
			assertNull(shadowOf(screen).getNextStartedActivity());

			// a letter as a key with a letter string lands it (mText shows it, strselect is sent)
			screen.findViewById(R.id.radio_album).performClick();
			// Both fields are private, so setField writes them by reflection. mText holds the
			// letter with a trailing space and strselect holds the bare letter, and the intent
			// below must carry the bare "A".
			setField(screen, "mText", "A ");
			setField(screen, "strselect", "A");
			screen.findViewById(R.id.search).performClick();
			Intent detail = shadowOf(screen).getNextStartedActivity();
			assertEquals(SearchDetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals("A", detail.getStringExtra("mtext"));
			// The album radio was clicked before the fields were set, so the type must be 3. A
			// result of 0, the default passed here, would mean the extra is missing.
			assertEquals(3, detail.getIntExtra("ids", 0));
			// the search consumed the letter: searching again asks for input
			screen.findViewById(R.id.search).performClick();
			assertNull(shadowOf(screen).getNextStartedActivity());

			// search_all_bite_title leads to KeywordSearchActivity, whose keyboard is tested next.
			screen.findViewById(R.id.search_all_bite_title).performClick();
			assertEquals(KeywordSearchActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			screen.findViewById(R.id.iv_back).performClick();
			// iv_back must finish the screen; isFinishing becomes true once finish() has been
			// called.
			assertTrue(screen.isFinishing());
		}
	}

	/**
	 * The keyboard starts hidden and shows when the text field is touched. It then cycles its
	 * layouts, edits the text and hides with the cancel key. The search sends the trimmed text
	 * together with the type chosen by the radio buttons.
	 */
	@Test
	public void keywordKeyboardShowsSwitchesEditsHidesAndSearches() throws Exception {
		KeywordSearchActivity screen = Robolectric.buildActivity(KeywordSearchActivity.class).setup().get();
		KeyboardView keyboard = (KeyboardView) screen.findViewById(R.id.keyboard_view);
		TextView edit = (TextView) screen.findViewById(R.id.edit1);
		assertEquals(View.GONE, keyboard.getVisibility());
		// touch() sends a real down/up pair rather than performClick, so code that reacts to touch
		// events on the field, not only to clicks, receives them.
		touch(edit);
		assertEquals(View.VISIBLE, keyboard.getVisibility());

		// mode keys: qwerty -> symbols (digits) -> temdeg -> qwerty
		tap(keyboard, -2);
		assertTrue(hasKey(keyboard, 48));
		tap(keyboard, -1);
		assertTrue(hasKey(keyboard, 9312));
		tap(keyboard, -1);
		assertTrue(hasKey(keyboard, 113));

		// letters are blank; space and delete edit the text; a candidate with no word typed adds nothing
		tap(keyboard, 97);
		// Tracing the text: code 97 adds nothing, two spaces give "  ", delete leaves " ", and
		// code 98 followed by the candidate tap still leaves " ".
		tap(keyboard, 32);
		tap(keyboard, 32);
		assertEquals("  ", edit.getText().toString());
		tap(keyboard, Keyboard.KEYCODE_DELETE);
		assertEquals(" ", edit.getText().toString());
		tap(keyboard, 98);
		screen.findViewById(R.id.change_type_1).performClick();
		assertEquals(" ", edit.getText().toString());
		tap(keyboard, -3);
		// The cancel key leaves the keyboard INVISIBLE, not GONE as it was at the start, so this
		// check names that exact state.
		assertEquals(View.INVISIBLE, keyboard.getVisibility());

		// A text of one space counts as empty: the search shows a toast, starts nothing, and
		// clears the field to "".
		screen.findViewById(R.id.search).performClick();
		assertEquals(screen.getString(R.string.please_input), TestHost.toast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("", edit.getText().toString());

		// touching the cleared text shows the keyboard again; the type chosen before it applies
		screen.findViewById(R.id.radio_singer).performClick();
		touch(edit);
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		// a word as the keyboard lands it (committed with a space), then the text touched again
		edit.setText("Altan ");
		// Each query is set and then touched, as the next tap on the field would be. The trailing
		// space is trimmed, so the text arrives without it.
		touch(edit);
		screen.findViewById(R.id.search).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(SearchDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Altan", detail.getStringExtra("mtext"));
		// Type 2 comes from radio_singer, which was clicked before the touch.
		assertEquals(2, detail.getIntExtra("ids", 0));
		edit.setText("Steppe ");
		touch(edit);
		// This time the album radio is clicked after the touch but before the search, and the type
		// 3 below shows that the later choice is sent.
		screen.findViewById(R.id.radio_album).performClick();
		screen.findViewById(R.id.search).performClick();
		detail = shadowOf(screen).getNextStartedActivity();
		assertEquals("Steppe", detail.getStringExtra("mtext"));
		assertEquals(3, detail.getIntExtra("ids", 0));

		// The help button opens HelpActivity, and that screen's own back button must finish it.
		screen.findViewById(R.id.help).performClick();
		Intent help = shadowOf(screen).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		helpScreen.findViewById(R.id.iv_back).performClick();
		assertTrue(helpScreen.isFinishing());
	}

	@Test
	public void resultsForEachTypeAndForNoMatch() throws Exception {
		StandInServer server = TestHost.server();
		// Each case is {type, keyword, expected row count, expected first row text}. The last case
		// has no match, so the list has no children and firstText is not called.
		Object[][] cases = { { 1, "Song 0", 9, "Song 01" }, { 2, "Altan", 1, "Altan" },
				{ 3, "Steppe", 1, "Steppe Winds" }, { 1, "Zzz", 0, null } };
		for (Object[] c : cases) {
			HorizontalListView list = (HorizontalListView) results((String) c[1], (Integer) c[0])
					.findViewById(R.id.hslist);
			// c[2] is a boxed Integer and getCount() is autoboxed, so assertEquals(Object, Object)
			// compares the two counts by value.
			assertEquals(c[2], list.getAdapter().getCount());
			assertEquals(c[3], list.getChildCount() == 0 ? null : firstText(list));
		}
		// There are four results screens and each asks once, which gives four keywords_search
		// requests; no case pages further.
		assertEquals(4, requests(server));
	}

	@Test
	public void resultTapsPlayTheSongOrOpenTheSingerOrAlbumPage() throws Exception {
		StandInServer server = TestHost.server();
		// The player is set up before the song tap, because the result of that tap is read from
		// the application's shared playlist.
		TestHost.player();
		SearchDetailActivity songs = results("Song 02", 1);
		tapRow(songs, 0);
		// The tapped song must become the playlist's selected track.
		assertEquals("Song 02", MusicApplication.getInstance().fetchPlaylist().getSelectedTrack().getName());

		SearchDetailActivity singers = results("Nomin", 2);
		tapRow(singers, 0);
		Intent singer = shadowOf(singers).getNextStartedActivity();
		assertEquals(SingerInfoActivity.class.getName(), singer.getComponent().getClassName());
		assertEquals("Nomin", singer.getStringExtra("singer_name"));
		// The singer id must equal the "id" of the server data entry with the same name, which
		// id() finds.
		assertEquals(id(server, "singers", "Nomin"), singer.getStringExtra("singer_id"));

		SearchDetailActivity albums = results("Blue", 3);
		tapRow(albums, 0);
		Intent album = shadowOf(albums).getNextStartedActivity();
		assertEquals(AlbumInfoActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("Blue Sky", album.getStringExtra("album_name"));
		assertEquals("Nomin", album.getStringExtra("singer_name"));
		// An album row sends the album name, the singer's name and the album's id from the server
		// data.
		assertEquals(id(server, "albums", "Blue Sky"), album.getStringExtra("album_id"));

		albums.findViewById(R.id.iv_back).performClick();
		assertTrue(albums.isFinishing());
	}

	@Test
	public void theLastRowOfAPageLoadsTheNextPageOnce() throws Exception {
		StandInServer server = TestHost.server();
		// The keyword "Song" matches more than one page, and the first page holds 25 rows.
		SearchDetailActivity screen = results("Song", 1);
		HorizontalListView list = (HorizontalListView) screen.findViewById(R.id.hslist);
		assertEquals(25, list.getAdapter().getCount());
		assertEquals(1, requests(server));
		// Index 24 is the last row of the first page, and selecting it loads the next one. The
		// count of 30 is 25 plus a short second page of 5.
		list.setSelection(24);
		TestHost.waitFor(() -> list.getAdapter().getCount() == 30);
		assertEquals(2, requests(server));
		// Index 25 is the first row of the second page. Names count from 1, so that row is "Song
		// 26".
		assertEquals("Song 26", ((Music) list.getAdapter().getItem(25)).getName());
		// rows of the last, short page ask for nothing more (a request would show the loading dialog)
		list.setSelection(29);
		// Idling runs the layout and any posted work, so a further request, if one were made,
		// would already have started.
		shadowOf(Looper.getMainLooper()).idle();
		// Row 29, the last one, is now visible. Still no third request goes out, because the
		// second page held fewer than 25 rows.
		assertEquals(29, list.getLastVisiblePosition());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, requests(server));
	}

	@Test
	public void aFailedPageClosesTheLoadingAndALaterScrollToTheEndAsksAgain() throws Exception {
		StandInServer server = TestHost.server();
		SearchDetailActivity screen = results("Song", 1);
		HorizontalListView list = (HorizontalListView) screen.findViewById(R.id.hslist);
		// remove() returns the songs entry so the test can put it back later.
		Object songs = server.data.remove("songs"); // the server answers 500
		list.setSelection(24);
		// Both conditions are needed: the request count shows that the page was asked for, and the
		// closed dialog shows that the failure has been handled.
		TestHost.waitFor(() -> requests(server) == 2 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(screen.getString(R.string.net_err), TestHost.toast());
		server.data.put("songs", songs);
		// Selecting 0 and then 24 in each round gives the list a new move onto the last row. The
		// wait repeats this until a third request is logged.
		TestHost.waitFor(() -> {
			list.setSelection(0);
			list.setSelection(24);
			return requests(server) == 3;
		});
		// The retried page adds its 5 rows, which brings the count to 30.
		TestHost.waitFor(() -> list.getAdapter().getCount() == 30);
	}

	@Test
	public void aServerThatIsGoneClosesTheLoadingAndThePageIsAskedAgainWhenItIsBack() throws Exception {
		StandInServer server = TestHost.server();
		SearchDetailActivity screen = results("Song", 1);
		HorizontalListView list = (HorizontalListView) screen.findViewById(R.id.hslist);
		server.stop(); // no reply at all: the connection is refused
		list.setSelection(24);
		TestHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(screen.getString(R.string.net_err), TestHost.toast());
		// The server comes back on port 80, and the list is moved to the end again until the page
		// is loaded.
		server.start(80);
		TestHost.waitFor(() -> {
			list.setSelection(0);
			list.setSelection(24);
			return list.getAdapter().getCount() == 30;
		});
	}

	/**
	 * Two results screens for the same query exist at once. After the second is destroyed and the
	 * first resumed, a page loaded from the first must still reach the first screen's adapter.
	 */
	@Test
	public void resultsComeBackToStillPageTheirOwnList() throws Exception {
		TestHost.server();
		Intent in = new Intent().putExtra("mtext", "Song").putExtra("ids", 1).putExtra("", 0);
		// setup() runs create, start and resume. The pause below puts the first screen in the
		// background while the second opens.
		ActivityController<SearchDetailActivity> first = Robolectric.buildActivity(SearchDetailActivity.class, in).setup();
		HorizontalListView list = (HorizontalListView) first.get().findViewById(R.id.hslist);
		TestHost.waitFor(() -> list.getAdapter().getCount() == 25);
		first.pause(); // a singer's page, its search and new results open on top
		ActivityController<SearchDetailActivity> second = Robolectric.buildActivity(SearchDetailActivity.class, in).setup();
		View list2 = second.get().findViewById(R.id.hslist);
		TestHost.waitFor(() -> ((HorizontalListView) list2).getAdapter().getCount() == 25);
		first.stop();
		second.pause(); // back
		first.restart().resume();
		second.stop().destroy();
		// A one-element array lets the anonymous observer set a flag that the lambda below can
		// read.
		boolean[] told = { false }; // the list is told of the page, so it shows it
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		});
		list.setSelection(24);
		// Both conditions must hold: the count alone could grow without observers being told, and
		// the flag alone could be set by some other change.
		TestHost.waitFor(() -> told[0] && list.getAdapter().getCount() == 30);
	}

	/** The results screen as the search screens start it, once its loading dialog has closed. */
	private static SearchDetailActivity results(String keyword, int type) throws Exception {
		// These are the same extras the search screens send: "mtext" carries the keyword and "ids"
		// the type.
		Intent intent = new Intent().putExtra("mtext", keyword).putExtra("ids", type).putExtra("", 0);
		SearchDetailActivity screen = Robolectric.buildActivity(SearchDetailActivity.class, intent).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The latest dialog must be the results screen's FlippingLoadingDialog, so that the wait
		// below watches the right dialog.
		assertTrue(loading instanceof FlippingLoadingDialog);
		TestHost.waitFor(() -> !loading.isShowing());
		// Idling the main looper lets the adapter update and the layout run, so child rows exist
		// when callers read them.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/**
	 * Reads the text of the first child row from whichever of the two title ids that row holds,
	 * trying txt_music_title first. It returns null if neither id is a TextView in the row.
	 */
	private static String firstText(HorizontalListView list) {
		View row = list.getChildAt(0);
		for (int id : new int[] { R.id.txt_music_title, R.id.txt_title }) {
			View v = row.findViewById(id);
			if (v instanceof TextView) {
				return ((TextView) v).getText().toString();
			}
		}
		return null;
	}

	/**
	 * Clicks a row as a tap would. getChildAt(position) equals the adapter position only while the
	 * first visible row is row 0, as it is straight after results().
	 */
	private static void tapRow(SearchDetailActivity screen, int position) {
		HorizontalListView list = (HorizontalListView) screen.findViewById(R.id.hslist);
		list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
	}

	/**
	 * Scans the named JSON array for the first entry whose "name" equals the given name and
	 * returns its "id". It returns null when no entry matches.
	 */
	private static String id(StandInServer server, String list, String name) throws Exception {
		for (int i = 0; i < server.data.getJSONArray(list).length(); i++) {
			if (server.data.getJSONArray(list).getJSONObject(i).getString("name").equals(name)) {
				return server.data.getJSONArray(list).getJSONObject(i).getString("id");
			}
		}
		return null;
	}

	/**
	 * Counts log entries equal to "keywords_search" while holding the log's monitor, so a writer
	 * that locks the same list cannot change it during the count.
	 */
	private static int requests(StandInServer server) {
		synchronized (server.log) {
			return java.util.Collections.frequency(server.log, "keywords_search");
		}
	}

	/**
	 * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
	 * would throw NoSuchFieldException. setAccessible lets private fields be written.
	 */
	private static void setField(Object target, String name, Object value) throws Exception {
		java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	/**
	 * Sends a down at (1,1) and an up 50 ms later with the same down time, so the view sees one
	 * short tap inside its bounds.
	 */
	private static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * Only each key's primary code, codes[0], is checked, and only in the layout currently shown.
	 */
	private static boolean hasKey(KeyboardView keyboard, int code) {
		for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
			if (key.codes[0] == code) {
				return true;
			}
		}
		return false;
	}

	/** Taps the key with the code at its centre, as a finger on the keyboard view does. */
	private static void tap(KeyboardView keyboard, int code) {
		for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
			if (key.codes[0] == code) {
				// KeyboardView subtracts its padding from touch coordinates before matching keys,
				// so the padding is added here to land on the key's centre.
				float x = key.x + key.width / 2f + keyboard.getPaddingLeft();
				float y = key.y + key.height / 2f + keyboard.getPaddingTop();
				long t = SystemClock.uptimeMillis();
				keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
				return;
			}
		}
		// No key in the current layout carries the code, so the test fails here instead of tapping
		// nothing.
		throw new AssertionError("no key " + code);
	}
}
