package com.ixbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbetia.config.LocalPathConfig;
import com.ixbetia.model.Music;
import com.ixbetia.model.Playlist;
import com.ixbetia.service.FileUtil;
import com.ixbetia.service.PlayEvent;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.widget.HorizontalListView;
import com.ixbetia.widget.LyricView;
import com.ixbetia.widget.Workspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StandInServer;

/** The horizontal list the screens page with, and the player's lyric views. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@Test
	public void horizontalListBuildsVisibleRowsScrollsAndReportsClicks() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> built = new ArrayList<Integer>();
		final List<Integer> reused = new ArrayList<Integer>();
		HorizontalListView list = new HorizontalListView(activity);
		list.setAdapter(new BaseAdapter() {
			public int getCount() {
				return 50;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				built.add(position);
				if (convertView != null) {
					reused.add(position);
				}
				TextView row = convertView != null ? (TextView) convertView : new TextView(activity);
				row.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
				row.setText("row " + position);
				return row;
			}
		});
		final List<Object> clicked = new ArrayList<Object>();
		list.setOnItemClickListener((parent, view, position, id) -> clicked.addAll(Arrays.asList(view, position)));
		activity.setContentView(list, new ViewGroup.LayoutParams(300, 100));
		shadowOf(Looper.getMainLooper()).idle();

		// three rows of 100 fill the 300 wide view: only those are built
		assertEquals(Arrays.asList(0, 1, 2), built);
		assertEquals(3, list.getChildCount());

		// dragging 150 to the left shows rows 1..4; row 0's view is used again
		drag(list, 250, 200, 100);
		assertEquals(1, list.getFirstVisiblePosition());
		assertEquals(4, list.getLastVisiblePosition());
		assertEquals(Arrays.asList(0, 1, 2, 3, 4), built);
		assertEquals(1, reused.size());
		assertEquals(-50, list.getChildAt(0).getLeft());

		// a tap at x 160 is on row 3 (150..250)
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 50, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 50, 0));
		assertEquals(Arrays.asList(list.getChildAt(2), 3), clicked);

		// a long drag stops at the last row, right-aligned, still holding only the rows that show
		drag(list, 290, 280, -9000);
		assertEquals(49, list.getLastVisiblePosition());
		assertEquals(300, list.getChildAt(list.getChildCount() - 1).getRight());
		assertTrue(list.getChildCount() <= 4);
		assertEquals("row 49", ((TextView) list.getChildAt(list.getChildCount() - 1)).getText().toString());
	}

	/** A slow drag (no fling) through the given x positions. */
	private static void drag(View view, int... xs) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 50, 0));
		for (int i = 1; i < xs.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, MotionEvent.ACTION_MOVE, xs[i], 50, 0));
		}
		view.dispatchTouchEvent(
				MotionEvent.obtain(t, t + 500 * xs.length + 500, MotionEvent.ACTION_UP, xs[xs.length - 1], 50, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void lyricViewsLoadTheSongsLrcAndPickTheLineForATime() throws Exception {
		StandInServer server = TestHost.server();
		TestHost.player();
		FileUtil.deleteFilesByDirectory(LocalPathConfig.LOCALPATH_LYRIC);
		Music song = new Music();
		song.setName("Song 01");
		song.setLyric("http://www.musicsite.example/lrc/song1.lrc");
		PlayEvent player = MusicApplication.getInstance().getPlayEventInterface();
		player.openPlaylist(new Playlist(new ArrayList<Music>(Arrays.asList(song)), Playlist.FLAG_SONG_REMOTE));

		final Workspace workspace = new Workspace(MusicApplication.getInstance());
		workspace.refresh();
		// the file: [ti:Song] then lines at 0, 5.50, 11 and 20 seconds
		TestHost.waitFor(() -> workspace.mLyricView.SelectIndex(60000) == 3);
		for (LyricView view : Arrays.asList(workspace.mLyricView, workspace.mTexLrc)) {
			assertEquals(0, view.SelectIndex(0));
			assertEquals(0, view.SelectIndex(5499));
			assertEquals(1, view.SelectIndex(5500));
			assertEquals(1, view.SelectIndex(10999));
			assertEquals(2, view.SelectIndex(11000));
			assertEquals(3, view.SelectIndex(Integer.MAX_VALUE - 1));
		}

		// another view of the same song reads the kept file without asking the server again
		Workspace again = new Workspace(MusicApplication.getInstance());
		again.refresh();
		assertEquals(2, again.mLyricView.SelectIndex(12000));
		assertEquals(1, server.log.stream().filter(s -> s.endsWith(".lrc")).count());

		// with nothing playing the lyrics are cleared
		player.openPlaylist(null);
		again.refresh();
		assertEquals(0, again.mLyricView.SelectIndex(12000));
	}
}
