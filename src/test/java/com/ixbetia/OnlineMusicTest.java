/*
 * Robolectric tests that drive the online-music screens (main page ads and tiles, category and
 * list screens, singer and album pages, MV grid, list, dialog and player) against a local server
 * and check which activities, services, toasts and requests result. Every test shares the `server`
 * object: tests edit its JSON `data` to add rows or make a method fail, and read its `log` of
 * requested method names to count requests. Screens load on background threads, so the tests poll
 * with `TestHost.waitFor`, use `settle` before asserting a request was not sent, and idle the main
 * looper after each scroll or tap. Started activities and services are read from the application's
 * shadow; `started` and `assertPlays` drain those queues so each check sees only what the last
 * action produced.
 */
package com.ixbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixbetia.model.Playlist;
import com.ixbetia.model.VideoList;
import com.ixbetia.service.MPlayerService;
import com.ixbetia.ui.activity.*;
import com.ixbetia.ui.fragment.MvFragment;
import com.ixbetia.ui.fragment.OMLRecommendAlbumFragment;
import com.ixbetia.ui.fragment.OMLRecommendFragment;
import com.ixbetia.ui.fragment.OMLRecommendSingerFragment;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.SharePersistent;
import com.ixbetia.util.Utility;
import com.ixbetia.widget.HorizontalListView;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

/** Online music: the online page's ads and tiles, categories, the lists, singer/album pages, MVs. */
@RunWith(RobolectricTestRunner.class)
public class OnlineMusicTest {

	/**
	 * Tests edit `server.data` to add rows or remove a section (the server then answers 500) and
	 * read `server.log`, the list of requested method names that `count` tallies.
	 */
	private StandInServer server;
	/**
	 * The Robolectric application; its shadow records the activities and services the screens
	 * start, which `started`, `shared` and `assertPlays` read.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Read first, because `net` and the helpers reach the connectivity manager and the
		// started-intent queues through `app`.
		app = RuntimeEnvironment.getApplication();
		server = TestHost.server();
		TestHost.player();
		// Every test starts on a connected Wi-Fi network; tests that need mobile data or no
		// network change it themselves.
		net(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDown() {
		// Undoes `net(-1)` or `net(TYPE_MOBILE)` from the test that just ran.
		net(ConnectivityManager.TYPE_WIFI);
		// Called after `net` so the recomputed value is the Wi-Fi one; if only the network were
		// reset, the value left by the last call would stay, for example no network after
		// `errorPathsShowWhatTheCodeShows`.
		Utility.isNetworkAllowed(app); // the shared "current" state other screens read
	}

	// job 1
	@Test
	public void onlinePageShowsAdsThatAdvanceAndOpenTheirTarget() throws Exception {
		// `setup()` takes the activity through create, start and resume, so the online page and
		// its ad pager are built and begin loading.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ViewPager ads = (ViewPager) main.get().findViewById(R.id.ad_viewpager);
		// Three pages are expected because the server's `ads` array holds three entries.
		TestHost.waitFor(() -> ads.getAdapter().getCount() == 3);
		assertTrue(server.log.contains("Mo_SelectAd"));
		assertEquals(0, ads.getCurrentItem());
		TestHost.waitFor(() -> ads.getCurrentItem() == 1); // the pager moves on after 5 s
		// Ad page 1 is a singer ad, so its click starts the singer page with that singer's id and
		// name rather than a browser.
		adImage(main.get(), 1).performClick();
		Intent singer = started();
		assertEquals(SingerInfoActivity.class.getName(), singer.getComponent().getClassName());
		assertEquals("1", singer.getStringExtra("singer_id"));
		assertEquals("Altan", singer.getStringExtra("singer_name"));
		main.pause(); // ends the pager's thread
	}

	// job 2
	@Test
	public void tilesOpenCategoriesAndACategoryOpensItsList() throws Exception {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		// Each tile starts a different screen: the album tile expects the list screen with `from`
		// 3 and `selectid` 0, the video tile `from` 4, and the singer tile the category screen
		// with `from` 2.
		main.findViewById(R.id.layout_album).performClick();
		Intent albums = started();
		assertEquals(Online_KindList_Activity.class.getName(), albums.getComponent().getClassName());
		assertEquals(3, albums.getIntExtra("from", 0));
		assertEquals(0, albums.getIntExtra("selectid", -1));
		main.findViewById(R.id.layout_video).performClick();
		assertEquals(4, started().getIntExtra("from", 0));
		main.findViewById(R.id.layout_singer).performClick();
		Intent kinds = started();
		assertEquals(Online_Kind_Activity.class.getName(), kinds.getComponent().getClassName());
		assertEquals(2, kinds.getIntExtra("from", 0));
		home.pause(); // ends the ad pager's thread

		// Opens the category screen with the very intent the singer tile started, waits for its
		// two category rows and taps the second; the started list carries that category's title
		// and its id 12 as `selectid`.
		tap(list(open(Online_Kind_Activity.class, kinds), R.id.hslist, 2), 1);
		Intent female = started();
		assertEquals(Online_KindList_Activity.class.getName(), female.getComponent().getClassName());
		assertEquals("Female", female.getStringExtra("title"));
		assertEquals(2, female.getIntExtra("from", 0));
		assertEquals(12, female.getIntExtra("selectid", 0));
	}

	// job 3
	@Test
	public void listRowsPlayOrOpenWhatTheyShow() throws Exception {
		// `from` 1 lists songs; category 1 fills a whole first page of 25 rows, and tapping row 2,
		// the third song, makes "Song 03" the selected track.
		tap(list(open(Online_KindList_Activity.class, kindList(1, 1)), R.id.hslist, 25), 2);
		assertPlays("Song 03");
		// `from` 2 lists singers; row 1 opens the singer page for singer id 2.
		tap(list(open(Online_KindList_Activity.class, kindList(2, 11)), R.id.hslist, 2), 1);
		Intent singer = started();
		assertEquals(SingerInfoActivity.class.getName(), singer.getComponent().getClassName());
		assertEquals("2", singer.getStringExtra("singer_id"));
		// `from` 3 lists albums; row 0 opens album id 1 and passes its singer's name along.
		tap(list(open(Online_KindList_Activity.class, kindList(3, 0)), R.id.hslist, 4), 0);
		Intent album = started();
		assertEquals(AlbumInfoActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("1", album.getStringExtra("album_id"));
		assertEquals("Altan", album.getStringExtra("singer_name"));
		// `from` 4 lists videos of type 22; row 1 carries the whole `VideoList` for video id 6 to
		// the player.
		tap(list(open(Online_KindList_Activity.class, kindList(4, 22)), R.id.hslist, 2), 1);
		Intent mv = started();
		assertEquals(MvPlayAct2.class.getName(), mv.getComponent().getClassName());
		assertEquals("6", ((VideoList) mv.getSerializableExtra("VideoList")).getId());
	}

	// job 4
	@Test
	public void singerPageShowsPagesPlaysSharesAndOpens() throws Exception {
		// The server's 8 songs for singer 1 plus 32 copies make 40, so the first request fills 30
		// rows and scrolling to the end loads the remaining 10.
		addSongs("1", 32); // 40 songs: 30 a page
		SingerInfoActivity a = open(SingerInfoActivity.class,
				new Intent().putExtra("singer_id", "1").putExtra("singer_name", "Altan"));
		HorizontalListView songs = list(a, R.id.hlv_songlist, 30);
		assertEquals(a.getString(R.string.type) + "Singer", text(a, R.id.type));
		// The label expects 8 although the list grows to 40, so it does not follow the list's
		// length.
		assertEquals(a.getString(R.string.song) + "8", text(a, R.id.tvv_song));
		assertEquals(a.getString(R.string.album) + "1", text(a, R.id.tvv_album));
		photoShows(a);
		// Showing row 24 reaches the end of the first page and starts the request for the second;
		// the next line waits until all 40 rows are in.
		show(songs, 24);
		list(a, R.id.hlv_songlist, 40);
		tap(songs, 1);
		assertPlays("Song 05");
		// Play-all selects the first song and loads every loaded row, all 40, into the playlist.
		a.findViewById(R.id.all_play).performClick();
		assertPlays("Song 01");
		assertEquals(40, MusicApplication.getInstance().fetchPlaylist().size());

		// Switching to the album tab hides the song list; the album list holds the singer's single
		// album.
		a.findViewById(R.id.tvv_album).performClick();
		assertEquals(View.GONE, songs.getVisibility());
		tap(list(a, R.id.hlv_albumlist, 1), 0);
		assertEquals("1", started().getStringExtra("album_id"));

		a.findViewById(R.id.btn_share).performClick();
		assertTrue(shared().endsWith("Singer_Detailed.aspx?id=1"));
		// The detail link passes the singer's text to `DetailNewActivity`, which loads the
		// singer's info page in its `WebView` for that singer id.
		a.findViewById(R.id.singer_info_detail).performClick();
		Intent detail = started();
		assertEquals("About Altan", detail.getStringExtra("detail_text"));
		DetailNewActivity page = open(DetailNewActivity.class, detail);
		assertEquals("http://web.music.example/mongol/singerInfo.aspx?sate=1&id=1",
				shadowOf((WebView) page.findViewById(R.id.detail)).getLastLoadedUrl());

		// a later visit starts again on the songs and their first page
		SingerInfoActivity again = open(SingerInfoActivity.class, new Intent().putExtra("singer_id", "1"));
		// The new page has 30 rows again, the first page, and tapping row 2 after paging plays
		// "Song 09", so nothing of the earlier visit's scroll or page number carries over.
		HorizontalListView songs2 = list(again, R.id.hlv_songlist, 30);
		show(songs2, 24);
		list(again, R.id.hlv_songlist, 40);
		tap(songs2, 2);
		assertPlays("Song 09");
	}

	// job 5
	@Test
	public void albumPageShowsSongsDetailAndItsSinger() throws Exception {
		AlbumInfoActivity a = open(AlbumInfoActivity.class, new Intent().putExtra("album_id", "1")
				.putExtra("album_name", "Steppe Winds").putExtra("singer_name", "Altan"));
		// Album 1 holds 8 songs, fewer than a page, so the list stops at 8 rows.
		HorizontalListView songs = list(a, R.id.hslist, 8);
		assertEquals(a.getString(R.string.singer) + " \ue238 Altan", text(a, R.id.singername));
		photoShows(a);
		tap(songs, 1);
		assertPlays("Song 05");
		// As on the singer page, play-all selects the first song and puts the album's 8 songs in
		// the playlist.
		a.findViewById(R.id.all_play).performClick();
		assertPlays("Song 01");
		assertEquals(8, MusicApplication.getInstance().fetchPlaylist().size());
		a.findViewById(R.id.btn_share).performClick();
		assertTrue(shared().endsWith("albums_detailed.aspx?id=1"));

		// The album's detail opens `DetailActivity`, which shows the album's text under the
		// album-about heading.
		a.findViewById(R.id.album_info_detail).performClick();
		DetailActivity detail = open(DetailActivity.class, started());
		assertEquals("The album Steppe Winds", text(detail, R.id.text_detail));
		assertEquals(a.getString(R.string.album_about), text(detail, R.id.typed_detail));

		// Tapping the singer's name starts that singer's page and finishes the album page, so back
		// does not return to it.
		a.findViewById(R.id.singername).performClick();
		assertEquals("1", started().getStringExtra("singer_id"));
		assertTrue(a.isFinishing());
	}

	// job 6
	@Test
	public void mvPlayerPlaysTheVideoUrlAndBackCloses() throws Exception {
		// Video type 21 holds 4 videos; row 0 opens the player with video 1.
		tap(list(open(Online_KindList_Activity.class, kindList(4, 21)), R.id.hslist, 4), 0);
		MvPlayAct2 player = open(MvPlayAct2.class, started());
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
		assertEquals("http://www.musicsite.example/mv/video1.mp4", video.getVideoURIString());
		// Calling the prepared listener by hand stands in for the stream becoming ready; the
		// player then starts the video and hides its play button.
		video.getOnPreparedListener().onPrepared(null); // the stream is ready
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(View.GONE, player.findViewById(R.id.btn_play).getVisibility());
		player.findViewById(R.id.iv_back).performClick();
		assertTrue(player.isFinishing());
	}

	// job 7: the MV grid, the MV list and the MV dialog
	@Test
	public void mvGridOpensItsListWhichPagesCountsAndPlays() throws Exception {
		// The server's 4 videos of type 21 plus 24 copies make 28, so the MV list fills 25 rows
		// first and 28 after paging.
		addVideos("21", 24); // 28 videos: 25 a page
		BaseActivity host = host(new MvFragment());
		GridView grid = (GridView) host.findViewById(R.id.mv_listview);
		// Both the adapter count and the laid-out children are awaited, because `performItemClick`
		// needs the child view at position 0.
		TestHost.waitFor(() -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent concerts = started();
		assertEquals("Concerts", concerts.getStringExtra("title"));
		// The MV list receives its type as the string "21", unlike the category list screens,
		// which take an int `from`.
		assertEquals("21", concerts.getStringExtra("from"));

		Online_MVList_Activity a = open(Online_MVList_Activity.class, concerts);
		HorizontalListView mvs = list(a, R.id.hslist, 25);
		show(mvs, 24);
		list(a, R.id.hslist, 28);
		// Tapping a row both starts the player and reports a click: the server's `clickcount` for
		// video 1 goes from 0 to 1.
		tap(mvs, 0);
		Intent play = started();
		assertEquals(MvPlayAct2.class.getName(), play.getComponent().getClassName());
		TestHost.waitFor(() -> server.data.getJSONArray("videos").getJSONObject(0).getInt("clickcount") == 1);

		VideoList video = (VideoList) play.getSerializableExtra("VideoList");
		// Reuses the video the list passed to the player, so the dialog acts on video id 1.
		MvDialogActivity dialog = open(MvDialogActivity.class, new Intent().putExtra("video", video));
		// Play starts the player for the same video and finishes the dialog.
		dialog.findViewById(R.id.mv_play).performClick();
		assertEquals("1", ((VideoList) started().getSerializableExtra("VideoList")).getId());
		assertTrue(dialog.isFinishing());
		MvDialogActivity clicks = open(MvDialogActivity.class, new Intent().putExtra("video", video));
		// A new dialog is needed because the last one finished; the click button sends one more
		// click, raising the count to 2, and toasts success.
		clicks.findViewById(R.id.mv_click).performClick();
		TestHost.waitFor(() -> clicks.getString(R.string.mv_click_success).equals(TestHost.toast()));
		assertEquals(2, server.data.getJSONArray("videos").getJSONObject(0).getInt("clickcount"));
		// A third dialog is opened for the share button for the same reason.
		open(MvDialogActivity.class, new Intent().putExtra("video", video)).findViewById(R.id.mv_share).performClick();
		assertTrue(shared().endsWith("mvPlay.aspx?id=1"));
	}

	// job 7: the recommend lists, hosted
	@Test
	public void recommendListsPlayOrOpenWhenHosted() throws Exception {
		// Each recommend fragment gets its `selectid` through its arguments: 1 gives 25 songs, 2
		// gives 4 singers, 3 gives 4 albums.
		tap(list(host(recommend(new OMLRecommendFragment(), 1)), R.id.hslist, 25), 0);
		assertPlays("Song 01");
		tap(list(host(recommend(new OMLRecommendSingerFragment(), 2)), R.id.hslist, 4), 3);
		assertEquals("4", started().getStringExtra("singer_id"));
		tap(list(host(recommend(new OMLRecommendAlbumFragment(), 3)), R.id.hslist, 4), 2);
		assertEquals("3", started().getStringExtra("album_id"));
	}

	// job 8
	@Test
	public void searchPlayAndBackButtonsGoWhereTheCodeSends() throws Exception {
		// Four screens with a search, a play and a back button; `search` holds, at the same index,
		// the screen each search button is expected to start.
		Activity[] screens = { open(Online_Kind_Activity.class, new Intent().putExtra("from", 1)),
				open(Online_KindList_Activity.class, kindList(1, 1)),
				open(SingerInfoActivity.class, new Intent().putExtra("singer_id", "1")),
				open(AlbumInfoActivity.class, new Intent().putExtra("album_id", "1")) };
		Class<?>[] search = { SearchActivity.class, SearchActivity.class, SearchMusicActivity.class,
				SearchMusicActivity.class };
		// Both arrays must stay the same length and in the same order, since they are read by the
		// same index.
		for (int i = 0; i < screens.length; i++) {
			screens[i].findViewById(R.id.search_btn).performClick();
			assertEquals(search[i].getName(), started().getComponent().getClassName());
			screens[i].findViewById(R.id.play_btn).performClick();
			assertEquals(PlayMusicAcitvity.class.getName(), started().getComponent().getClassName());
			// Back runs last for each screen, because after it the screen is finishing.
			screens[i].findViewById(R.id.iv_back).performClick();
			assertTrue(screens[i].isFinishing());
		}
		// The MV list and the detail screen have back buttons only, so they are checked apart from
		// the loop.
		Activity mvs = open(Online_MVList_Activity.class, new Intent().putExtra("from", "21"));
		mvs.findViewById(R.id.iv_back).performClick();
		Activity detail = open(DetailActivity.class, new Intent().putExtra("detail_text", "x"));
		detail.findViewById(R.id.iv_back).performClick();
		assertTrue(mvs.isFinishing() && detail.isFinishing());
	}

	@Test
	public void pagingAsksTheNextPageOnlyAtTheLastRowAndStopsAfterAShortOne() throws Exception {
		// Category 1 holds 27 songs: a full first page of 25, then a short page of 2.
		pages(1, 1, "GetSongsList", 27); // 27 songs in category 1
		addVideos("21", 24);
		// With the 24 added videos, type 21 holds 28: 25, then 3.
		pages(4, 21, "Get_Mv_List", 28); // the video list's paging (its adapter now tells it)
	}

	private void pages(int from, int selectid, String method, int all) throws Exception {
		Activity a = open(Online_KindList_Activity.class, kindList(from, selectid));
		HorizontalListView rows = list(a, R.id.hslist, 25);
		// Row 20 shows while row 24, the page's last, does not (the next assert checks it), so
		// only the first request may be in the log.
		show(rows, 20);
		assertTrue(rows.getLastVisiblePosition() < 24);
		settle();
		assertEquals(1, count(method));
		// Reaching the last row sends the second request, which brings the list to `all` rows.
		show(rows, 24);
		list(a, R.id.hslist, all);
		assertEquals(2, count(method));
		// With 27 songs the last row is 26; since the second page held 2 rows, fewer than 25, no
		// third request follows.
		show(rows, all - 1); // the short page's last row asks nothing more
		settle();
		assertEquals(2, count(method));
	}

	@Test
	public void failedLoadsEndTheirLoadingAndAFailedPageIsAskedAgainAtTheEnd() throws Exception {
		server.data.remove("categories"); // the server answers 500
		// Clears the cached categories for type 2, so the screen asks the server instead of
		// reading the cache.
		MusicApplication.setCategoryList("2", null);
		Activity kinds = open(Online_Kind_Activity.class, new Intent().putExtra("from", 2));
		TestHost.waitFor(() -> kinds.getString(R.string.net_err).equals(TestHost.toast()));
		// The failure still hides the loading view.
		assertEquals(View.GONE, kinds.findViewById(R.id.loading_data_view).getVisibility());

		addVideos("21", 24); // 28 videos: 25 a page
		addSongs("1", 32); // 40 songs: 30 a page
		Activity mvs = open(Online_MVList_Activity.class, new Intent().putExtra("from", "21"));
		Activity singer = open(SingerInfoActivity.class, new Intent().putExtra("singer_id", "1"));
		// MV list: 25 rows, then 28 after the retry.
		failThenAskAgain(mvs, R.id.hslist, 25, "videos", "Get_Mv_List", 28);
		// Singer page: 30 rows, then 40, using the singer method.
		failThenAskAgain(singer, R.id.hlv_songlist, 30, "songs", "GetCelebrityById", 40);
	}

	/** The next page fails (the server answers 500); a later scroll to the end asks for it again. */
	private void failThenAskAgain(Activity a, int id, int page, String data, String method, int all)
			throws Exception {
		// Waits for the first page before the data is removed, so only the second request fails.
		HorizontalListView rows = list(a, id, page);
		// The removed section is kept so it can be put back unchanged.
		Object kept = server.data.remove(data);
		show(rows, 24);
		// Two requests by now: the first page and the failed second one.
		TestHost.waitFor(() -> count(method) == 2);
		settle(); // the failure arrives
		// The data is back, but nothing asks again until the end of the list shows again.
		server.data.put(data, kept);
		// Scrolls to the start and back to the end on each poll until a third request is logged,
		// since a single scroll may come before the failure has been handled.
		TestHost.waitFor(() -> {
			show(rows, 0);
			show(rows, 24);
			return count(method) == 3;
		});
		// The retried page brings the list to all its rows.
		list(a, id, all);
	}

	@Test
	public void aServerThatIsGoneEndsEachLoadingAndAFailedPageIsAskedAgainWhenItIsBack() throws Exception {
		addVideos("21", 24); // 28 videos: 25 a page
		Activity mvs = open(Online_MVList_Activity.class, new Intent().putExtra("from", "21"));
		// The first page loads while the server is up; everything after this is asked while it is
		// down.
		HorizontalListView rows = list(mvs, R.id.hslist, 25);
		server.stop(); // no reply at all: the connection is refused
		// Clears the type-2 cache so the category screen has to reach the server and fail.
		MusicApplication.setCategoryList("2", null);
		Activity kinds = open(Online_Kind_Activity.class, new Intent().putExtra("from", 2));
		Activity singer = open(SingerInfoActivity.class, new Intent().putExtra("singer_id", "1"));
		Activity album = open(AlbumInfoActivity.class, new Intent().putExtra("album_id", "1"));
		View noNet = host(new MvFragment()).findViewById(R.id.no_net);
		show(rows, 24);
		// The latest dialog is the one shown for the MV list's next page; the wait below requires
		// it to be closed once the request fails.
		Dialog page = ShadowDialog.getLatestDialog();
		TestHost.waitFor(() -> !page.isShowing() && noNet.getVisibility() == View.VISIBLE
				&& kinds.findViewById(R.id.loading_data_view).getVisibility() == View.GONE
				&& singer.findViewById(R.id.loading_data_view).getVisibility() == View.GONE
				&& album.findViewById(R.id.loading_data_view).getVisibility() == View.GONE);
		// The network-error toast is what the screens show for a refused connection.
		assertEquals(kinds.getString(R.string.net_err), TestHost.toast());
		server.start(80);
		// After the restart, the MV list's failed second page is asked again only when its end
		// shows again, so each poll scrolls away and back until the list holds 28 rows.
		TestHost.waitFor(() -> {
			show(rows, 0);
			show(rows, 24);
			return rows.getAdapter().getCount() == 28;
		});
	}

	@Test
	public void aSingerPageComeBackToStillPagesItsOwnList() throws Exception {
		addSongs("1", 32); // 40 songs: 30 a page
		// One intent serves both instances, so both show singer 1.
		Intent in = new Intent(app, SingerInfoActivity.class).putExtra("singer_id", "1");
		ActivityController<SingerInfoActivity> first = Robolectric.buildActivity(SingerInfoActivity.class, in).setup();
		HorizontalListView songs = list(first.get(), R.id.hlv_songlist, 30);
		// Two instances of the same singer page are alive at once: the first is paused, then a
		// second is built on top of it.
		first.pause(); // the singer's page opens again on top (from its album's page)
		ActivityController<SingerInfoActivity> second = Robolectric.buildActivity(SingerInfoActivity.class, in).setup();
		list(second.get(), R.id.hlv_songlist, 30);
		first.stop();
		// Back: the second pauses, the first restarts and resumes, then the second is destroyed.
		second.pause(); // back
		first.restart().resume();
		second.stop().destroy();
		// Scrolling the first instance's list to its end must still load its second page to 40
		// rows, even after the second instance has gone.
		show(songs, 24);
		list(first.get(), R.id.hlv_songlist, 40);
	}

	@Test
	public void categoriesComeFromTheCacheOnTheSecondVisit() throws Exception {
		// Clears the type-4 cache so the first visit has to request the categories.
		MusicApplication.setCategoryList("4", null);
		list(open(Online_Kind_Activity.class, new Intent().putExtra("from", 4)), R.id.hslist, 2);
		assertEquals(1, count("Online_Category_List"));
		// A second screen of the same type shows both categories at once, and after `settle` the
		// log still holds one request, so the rows came from the cache.
		HorizontalListView again = list(open(Online_Kind_Activity.class,
				new Intent().putExtra("from", 4)), R.id.hslist, 2);
		assertEquals(2, again.getChildCount());
		settle();
		assertEquals(1, count("Online_Category_List"));
	}

	@Test
	public void adLinkTypePicksBrowserOrSingerPage() throws Exception {
		// Changing `type` on ad 2 is expected to leave it with no target.
		server.data.getJSONArray("ads").getJSONObject(2).put("type", "1"); // link type 2, not a singer ad
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ViewPager ads = (ViewPager) main.get().findViewById(R.id.ad_viewpager);
		TestHost.waitFor(() -> ads.getAdapter().getCount() == 3);
		// Ad 0 links to a web page: its click starts an `ACTION_VIEW` intent for that URL instead
		// of an app screen.
		adImage(main.get(), 0).performClick();
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.musicsite.example/index.html", browser.getDataString());
		adImage(main.get(), 1).performClick();
		assertEquals(SingerInfoActivity.class.getName(), started().getComponent().getClassName());
		// Page 2 of the pager has to be selected, and the looper idled, before its fragment can be
		// found by `adImage`.
		ads.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		// `performClick` returns false when the view has no click listener, so ad 2 ignores taps
		// and nothing starts.
		assertFalse(adImage(main.get(), 2).performClick());
		assertNull(started());
		// Pausing ends the pager's timer thread, as in the first test.
		main.pause();
	}

	@Test
	public void mvPlaysOnMobileDataOnlyWhenTheWifiSettingIsOff() throws Exception {
		// With mobile data active and the "Network_Song" setting on, MV play is refused.
		net(ConnectivityManager.TYPE_MOBILE);
		SharePersistent.getInstance().putBoolean(app, "Network_Song", true);
		Online_MVList_Activity a = open(Online_MVList_Activity.class, new Intent().putExtra("from", "21"));
		HorizontalListView mvs = list(a, R.id.hslist, 4);
		tap(mvs, 0);
		assertEquals(a.getString(R.string.only_play_with_wifi), TestHost.toast());
		assertNull(started());
		// An empty `VideoList` is enough: with playback refused, the dialog neither starts the
		// player nor finishes, and `settle` shows no click request was sent.
		MvDialogActivity dialog = open(MvDialogActivity.class, new Intent().putExtra("video", new VideoList()));
		dialog.findViewById(R.id.mv_play).performClick();
		assertNull(started());
		assertFalse(dialog.isFinishing());
		settle();
		assertFalse(server.log.contains("Add_MvClickCount"));

		// The same list row plays once the setting is off, still on mobile data.
		SharePersistent.getInstance().putBoolean(app, "Network_Song", false);
		tap(mvs, 0);
		assertEquals(MvPlayAct2.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void errorPathsShowWhatTheCodeShows() throws Exception {
		// Negative type: no active network at all.
		net(-1);
		Utility.isNetworkAllowed(app); // the state the screens read, refreshed as the MV screens do
		AlbumInfoActivity album = open(AlbumInfoActivity.class, new Intent().putExtra("album_id", "1"));
		assertEquals(album.getString(R.string.net_err), TestHost.toast());
		settle();
		// Without a network the album page toasts the error and never asks the server for the
		// album.
		assertFalse(server.log.contains("GetAlbumById"));
		net(ConnectivityManager.TYPE_WIFI);

		// Removing one category type makes the server answer with state 0; the toast shows the
		// server's message text as it is.
		server.data.getJSONObject("categories").remove("1"); // the server answers state 0
		MusicApplication.setCategoryList("1", null);
		open(Online_Kind_Activity.class, new Intent().putExtra("from", 1));
		TestHost.waitFor(() -> "no such category type".equals(TestHost.toast()));

		// With songs and categories gone both requests fail, and the song list ends with its
		// loading view hidden and no rows.
		server.data.remove("songs"); // failed requests: the server answers 500
		server.data.remove("categories");
		Activity songs = open(Online_KindList_Activity.class, kindList(1, 1));
		TestHost.waitFor(() -> songs.findViewById(R.id.loading_data_view).getVisibility() == View.GONE);
		assertEquals(0, ((HorizontalListView) songs.findViewById(R.id.hslist)).getAdapter().getCount());
		// The MV grid's category request fails too, so it shows the error toast and its no-network
		// view.
		BaseActivity mv = host(new MvFragment());
		TestHost.waitFor(() -> mv.getString(R.string.net_err).equals(TestHost.toast()));
		assertEquals(View.VISIBLE, mv.findViewById(R.id.no_net).getVisibility());
	}

	@Test
	public void albumListsAskAFailedPageAgainWhenTheirEndShowsAgain() throws Exception {
		JSONArray albums = server.data.getJSONArray("albums");
		// Copies of the first album with ids 100 to 123 make 28 albums, 25 a page.
		for (int i = 0; i < 24; i++) { // 28 albums: 25 a page
			albums.put(new JSONObject(albums.getJSONObject(0).toString()).put("id", "" + (100 + i)));
		}
		// Both the album list screen and the album recommend fragment are checked, each with its
		// own method name.
		pageAgain(open(Online_KindList_Activity.class, kindList(3, 0)), "GetAlbumList", albums);
		pageAgain(host(recommend(new OMLRecommendAlbumFragment(), 3)), "Mo_Online_RecommendList", albums);
	}

	private void pageAgain(Activity a, String method, JSONArray albums) throws Exception {
		HorizontalListView rows = list(a, R.id.hslist, 25);
		// The log is shared by both checks, so the count is taken here and compared relative to
		// it.
		int asked = count(method);
		server.data.remove("albums"); // the next page fails: the server answers 500
		show(rows, 24);
		// Exactly one more request, the failing next page.
		TestHost.waitFor(() -> count(method) == asked + 1);
		settle();
		server.data.put("albums", albums);
		// Row 10 moves the end out of sight; showing row 24 again triggers the retry, which brings
		// the list to 28.
		show(rows, 10);
		show(rows, 24);
		list(a, R.id.hslist, 28);
	}

	@Test
	public void mvSwipeSeeksFromWhereTheVideoIs() throws Exception {
		tap(list(open(Online_KindList_Activity.class, kindList(4, 21)), R.id.hslist, 4), 0);
		MvPlayAct2 player = open(MvPlayAct2.class, started());
		VideoView view = (VideoView) player.findViewById(R.id.video_view);
		// A 60-second video seeked to 30 s, so a seek forward is measurable.
		shadowOf(view).setDuration(60000);
		shadowOf(view).getOnPreparedListener().onPrepared(null);
		view.seekTo(30000); // half a minute played
		long t = SystemClock.uptimeMillis();
		// A 100-pixel drag to the right at the same height is expected to advance by one second:
		// 30000 to 31000 ms, shown as "00:31".
		player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 300, 0));
		assertEquals(31000, view.getCurrentPosition()); // a finger to the right: one second on
		assertEquals("00:31", ((TextView) player.findViewById(R.id.jindu)).getText().toString());
	}

	@Test
	public void mvGridLeftBeforeItsRequestFailsShowsTheErrorWithoutACrash() throws Exception {
		CountDownLatch left = new CountDownLatch(1);
		// Installs a server whose category answer waits for the latch, up to 5 seconds, and then
		// fails.
		TestHost.server(new StandInServer(new File("stubs/server")) {
			@Override
			protected JSONObject answer(String method, Map<String, String> p) throws JSONException {
				if (method.equals("Online_Category_List")) {
					try {
						left.await(5, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
					throw new JSONException("down"); // the server answers 500
				}
				return super.answer(method, p);
			}
		});
		// The MV grid is added to a bare `BaseActivity` as in `host`, but through a controller so
		// it can be destroyed.
		ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
		screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MvFragment()).commit();
		screen.get().getSupportFragmentManager().executePendingTransactions();
		// The screen is destroyed while its category request is still waiting on the latch.
		screen.pause().stop().destroy();
		// Releasing the latch lets the request fail after the screen is gone; the test passes if
		// the error toast appears and nothing throws.
		left.countDown();
		TestHost.waitFor(() -> screen.get().getString(R.string.net_err).equals(TestHost.toast()));
	}

	// ---- the host's part and reading the screens

	private static <T extends Activity> T open(Class<T> c, Intent in) {
		// `setClass` sets the component, so intents read back from `started()` can be reopened as
		// they are; `setup()` runs the activity through create, start and resume.
		return Robolectric.buildActivity(c, in.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	private static Intent kindList(int from, int selectid) {
		// `from` and `selectid` go in as ints, as the category list screen reads them; the title
		// is fixed.
		return new Intent().putExtra("title", "List").putExtra("from", from).putExtra("selectid", selectid);
	}

	private static BaseActivity host(Fragment f) {
		// A bare `BaseActivity` to hold a single fragment in the content frame.
		BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// `commit` runs later on the main looper; idling makes the fragment attach and start its
		// load before the caller looks up its views.
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	/**
	 * Passes `selectid` and a title through the fragment's arguments; must be called before the
	 * fragment is added.
	 */
	private static Fragment recommend(Fragment f, int ids) {
		Bundle b = new Bundle();
		b.putInt("selectid", ids);
		b.putString("title", "Recommended");
		f.setArguments(b);
		return f;
	}

	/** Lets a request the screen may have sent reach the stand-in (the log is checked after). */
	private static void settle() throws InterruptedException {
		// About half a second in five steps; each idle runs whatever the background work has
		// posted to the main thread.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The list once it holds n rows. */
	private static HorizontalListView list(Activity a, int id, int n) throws Exception {
		HorizontalListView l = (HorizontalListView) a.findViewById(id);
		// Waits for an exact count, so a page still loading or a list longer than expected keeps
		// it waiting until `waitFor` gives up.
		TestHost.waitFor(() -> l.getAdapter().getCount() == n);
		return l;
	}

	/** Scrolls so the row at pos shows. */
	private static void show(HorizontalListView l, int pos) {
		// `setSelection` only asks for a scroll; the idle runs the layout that brings the row into
		// view.
		l.setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger's tap on the row at pos. */
	private static void tap(HorizontalListView l, int pos) {
		// The row is scrolled into view first, because only visible rows are children of the list.
		show(l, pos);
		// Children are indexed from the first visible row: with row 20 first, row 24 is child 4.
		View row = l.getChildAt(pos - l.getFirstVisiblePosition());
		// Aims at the row's horizontal middle and 20 pixels below its top edge.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + 20;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap, not a drag; idling then runs
		// the click the list posts.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View adImage(MainActivity main, int pos) {
		// Walks from the main container fragment to page 0 of `vPager`, then to the ad pager's
		// page `pos`, finding pager pages by the "android:switcher:<pager id>:<position>" tags
		// that `FragmentPagerAdapter` gives them.
		Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.container);
		Fragment online = content.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vPager + ":0");
		Fragment ad = online.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.ad_viewpager + ":" + pos);
		// The ad page's clickable view is looked up by id 1.
		return ad.getView().findViewById(1);
	}

	/** The latest activity started (the host hands them out newest first; older ones are dropped). */
	private Intent started() {
		// Returns null when nothing started, which the `assertNull(started())` checks rely on.
		Intent newest = shadowOf(app).getNextStartedActivity();
		// The empty loop drains the rest of the queue, so the next call sees only activities
		// started after this one.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		return newest;
	}

	private String shared() {
		// The share button starts a chooser; the shared text travels in the wrapped intent's
		// `EXTRA_TEXT`.
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	private void assertPlays(String name) {
		Playlist playlist = MusicApplication.getInstance().fetchPlaylist();
		// The selected track is checked by name.
		assertEquals(name, playlist.getSelectedTrack().getName());
		boolean play = false;
		// Drains every started service, which also clears the queue for the next `assertPlays`; at
		// least one of them must be a play request.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			play |= MPlayerService.ACTION_PLAY.equals(i.getAction());
		}
		assertTrue(play);
	}

	/** The text a vertical view draws (kept in its own field, apart from TextView's). */
	private static String text(Activity a, int id) throws Exception {
		View v = a.findViewById(id);
		// `getDeclaredField` does not search superclasses, so the view's own class must declare
		// `text`.
		Field f = v.getClass().getDeclaredField("text");
		f.setAccessible(true);
		return (String) f.get(v);
	}

	/** The photo or cover fetched (or from the image cache) and drawn in place of the default. */
	private static void photoShows(Activity a) throws Exception {
		ImageView img = (ImageView) a.findViewById(R.id.img_icon);
		// Waits until the default image is replaced by the image loader's rounded drawable.
		TestHost.waitFor(() -> img.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		// rounded by the configured radius in pixels
		assertEquals(a.getResources().getInteger(R.integer.img_round_size),
				(float) ReflectionHelpers.getField(img.getDrawable(), "cornerRadius"), 0f);
	}

	private int count(String method) {
		// Synchronized on the log itself, since the server adds to it from its own threads while
		// the test reads it.
		synchronized (server.log) {
			// Counts exact method names only.
			return (int) server.log.stream().filter(method::equals).count();
		}
	}

	private void net(int type) {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// A negative type clears the active network; any other value gives a connected network of
		// that type.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private void addSongs(String singerId, int n) throws Exception {
		// Each copy starts from the first song's JSON, with ids 100 upward (`n` 32 gives 100 to
		// 131), the given singer and album id "0".
		JSONArray songs = server.data.getJSONArray("songs");
		for (int i = 0; i < n; i++) {
			songs.put(new JSONObject(songs.getJSONObject(0).toString()).put("id", 100 + i)
					.put("name", "Extra " + i).put("singerid", singerId).put("albumid", "0"));
		}
	}

	private void addVideos(String typeId, int n) throws Exception {
		// Copies of the first video with string ids from "100" and the given type, so they join
		// that type's list.
		JSONArray videos = server.data.getJSONArray("videos");
		for (int i = 0; i < n; i++) {
			videos.put(new JSONObject(videos.getJSONObject(0).toString()).put("id", "" + (100 + i))
					.put("typeid", typeId));
		}
	}
}
