package com.ixbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.Message;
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
import com.ixbetia.widget.CircleImageView;
import com.ixbetia.widget.DetailActivityTextView;
import com.ixbetia.widget.DetailTextView;
import com.ixbetia.widget.HorizontalListView;
import com.ixbetia.widget.LyricView;
import com.ixbetia.widget.MiniPlayrBar;
import com.ixbetia.widget.TextViewVertical;
import com.ixbetia.widget.Workspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StandInServer;

/** The horizontal list the screens page with, the player's lyric views, the turned text views and the mini player bar. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@Test
	public void horizontalListBuildsVisibleRowsScrollsAndReportsClicks() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> built = new ArrayList<Integer>();
		final List<Integer> reused = new ArrayList<Integer>();
		// The adapter records each position it builds and each position that got a recycled view.
		// This lets the asserts tell which views were created new and which were reused.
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
				// Every row is 100 wide, which makes the pixel positions below predictable.
				row.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
				row.setText("row " + position);
				return row;
			}
		});
		final List<Object> clicked = new ArrayList<Object>();
		list.setOnItemClickListener((parent, view, position, id) -> clicked.addAll(Arrays.asList(view, position)));
		// A width of 300 holds exactly three rows.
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
		// Row 3 is child index 2 because the first visible row is now 1.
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
		// Moves 500 ms apart keep the velocity low, so the release does not start a fling. The
		// closing idle then runs any layout that was posted.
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
		// Emptying the lyric folder makes the first load fetch the file from the server, which the
		// log count below depends on.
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
		// Only one .lrc request in the server log shows that the second Workspace read the stored
		// file.
		assertEquals(1, server.log.stream().filter(s -> s.endsWith(".lrc")).count());

		// with nothing playing the lyrics are cleared
		player.openPlaylist(null);
		again.refresh();
		assertEquals(0, again.mLyricView.SelectIndex(12000));
	}

	/** Measures, lays out and draws the view into a bitmap on a helper thread, failing if that hangs. */
	private static Bitmap drawn(View view, int widthSpec, int heightSpec) throws Exception {
		// The one-element arrays let the lambda hand its result or error back to the test thread.
		Bitmap[] out = new Bitmap[1];
		Throwable[] error = new Throwable[1];
		Thread thread = new Thread(() -> {
			try {
				view.measure(widthSpec, heightSpec);
				view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
				out[0] = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(out[0]));
			} catch (Throwable e) {
				error[0] = e;
			}
		});
		// Making the thread a daemon means a drawing that hangs cannot keep the JVM alive after
		// the 20 s join gives up.
		thread.setDaemon(true);
		thread.start();
		thread.join(20000);
		assertFalse("measuring or drawing " + view.getClass().getSimpleName() + " hangs", thread.isAlive());
		if (error[0] != null) {
			// An error is rethrown on the test thread so that JUnit reports it.
			throw new AssertionError(error[0]);
		}
		return out[0];
	}

	/** Whether any pixel at or below row y is drawn. */
	private static boolean inkFrom(Bitmap bitmap, int y) {
		// Scans every row from y to the bottom and returns at the first pixel that is not fully
		// transparent.
		for (; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void turnedTextViewsSplitLongTextIntoColumnsAndSizeToTheirText() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int exactly = View.MeasureSpec.EXACTLY;
		int atMost = View.MeasureSpec.AT_MOST;
		// This reference paint at text size 25 sets the expected limits for the wrap_content view.
		Paint paint = new Paint();
		paint.setTextSize(25);
		String song = "Song of the steppe";
		for (int kind = 0; kind < 3; kind++) {
			TextView[] views = new TextView[3];
			for (int i = 0; i < 3; i++) {
				views[i] = kind == 0 ? new TextViewVertical(activity)
						: kind == 1 ? new DetailTextView(activity) : new DetailActivityTextView(activity);
			}
			// a column that breaks after a space, then a run with no break point before it overflows
			setText(views[0], "ab cdefghijklmnop");
			// Only finishing matters for views[0] and views[1]: drawn() fails if measuring or
			// drawing hangs or throws.
			drawn(views[0], View.MeasureSpec.makeMeasureSpec(200, exactly), View.MeasureSpec.makeMeasureSpec(100, exactly));
			// a column too short for one character plus the margins
			setText(views[1], "ab");
			drawn(views[1], View.MeasureSpec.makeMeasureSpec(48, exactly), View.MeasureSpec.makeMeasureSpec(40, exactly));

			// wrap_content: as high as the text is long and one column wide, and the text is drawn down its length
			setText(views[2], song);
			Bitmap bitmap = drawn(views[2], View.MeasureSpec.makeMeasureSpec(500, atMost),
					View.MeasureSpec.makeMeasureSpec(1000, atMost));
			String name = views[2].getClass().getSimpleName();
			// Height must exceed the text's length and width must stay under two line spacings,
			// which means a single vertical column. Ink below three quarters of that length shows
			// the text runs down the view.
			assertTrue(name + " height " + bitmap.getHeight(), bitmap.getHeight() > paint.measureText(song));
			assertTrue(name + " width " + bitmap.getWidth(), bitmap.getWidth() < 2 * paint.getFontSpacing());
			assertTrue(name + " draws its text", inkFrom(bitmap, (int) (paint.measureText(song) * 3 / 4)));
		}
	}

	private static void setText(TextView view, String text) {
		// Calls setText through the concrete type so that each view's own overload runs.
		if (view instanceof TextViewVertical) {
			((TextViewVertical) view).setText(text);
		} else if (view instanceof DetailTextView) {
			((DetailTextView) view).setText(text);
		} else {
			((DetailActivityTextView) view).setText(text);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void circleImageKeepsAndShowsTheCallersBitmap() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CircleImageView view = new CircleImageView(activity);
		activity.setContentView(view, new ViewGroup.LayoutParams(40, 40));
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// Clearing the flag first means the assert below checks that setImageBitmap itself
		// invalidates the view.
		shadowOf(view).clearWasInvalidated();
		view.setImageBitmap(red);
		assertTrue(shadowOf(view).wasInvalidated());
		// Drawing twice, with red at the centre each time and the source bitmap not recycled
		// afterwards, shows that the view keeps using the caller's bitmap.
		for (int i = 0; i < 2; i++) {
			Bitmap shown = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(shown));
			assertEquals(Color.RED, shown.getPixel(20, 20));
		}
		assertFalse(red.isRecycled());
	}

	@Test
	public void miniPlayerBarKeepsOneRefreshAndStopsWhenItsScreenIsDestroyed() throws Exception {
		TestHost.server();
		TestHost.player();
		Music song = new Music();
		song.setName("Song 01");
		MusicApplication.getInstance().getPlayEventInterface()
				.openPlaylist(new Playlist(new ArrayList<Music>(Arrays.asList(song)), Playlist.FLAG_SONG_REMOTE));
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		MiniPlayrBar bar = new MiniPlayrBar(screen.get());
		screen.get().setContentView(bar);
		// as the screen's onResume and each track start do
		for (int i = 0; i < 3; i++) {
			bar.UpdateSeekBar();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
		int waiting = 0;
		// Walks the main MessageQueue's linked list of messages by reflection and counts the
		// messages aimed at the bar's mHandler.
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
				m = ReflectionHelpers.getField(m, "next")) {
			waiting += m.getTarget() == ReflectionHelpers.getField(bar, "mHandler") ? 1 : 0;
		}
		assertEquals(1, waiting);

		// After the screen is destroyed, 3 s of idling must leave no task scheduled at all, so the
		// refresh has stopped.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
