/*
 * Hosts two full-size pages side by side and moves between them with a horizontal drag or fling,
 * finishing each move with a Scroller animation. refresh reads the selected track from the app's
 * playlist, shows its name and author, and passes its lyric URL to loadLyric. loadLyric parses a
 * cached .lrc file or downloads one, then hands the same parsed list to both LyricView children
 * through showLyric. mLyricUrl records which URL is shown or downloading, so repeated refreshes
 * and stale downloads are ignored. While the track plays, a Handler tick every ANIMATION_DELAY ms
 * reads the playing position and eases each lyric view toward its current line until stopAnimition
 * or detaching ends it.
 */
package com.ixbetia.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.ixbetia.config.LocalPathConfig;
import com.ixbetia.model.Music;
import com.ixbetia.model.Playlist;
import com.ixbetia.service.PlayEvent;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.MusicApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;

/**
 * Player panel of side by side pages, paged by a horizontal drag. The first page shows the song
 * (mTexSongInfo) beside a compact lyric (mTexLrc); the second shows the full lyric (mLyricView).
 * Lyrics come from the playing Music's .lrc URL, kept under LocalPathConfig.LOCALPATH_LYRIC.
 */
public class Workspace extends ViewGroup {

	/** 大歌词行间隔，与播放界面拖动进度时的算法相同 */
	private static final int LYRIC_INTERVAL = 20;
	/** 小歌词行间隔 */
	private static final int LRC_INTERVAL = 10;
	/** 歌词动画刷新间隔(毫秒) */
	private static final int ANIMATION_DELAY = 100;
	/**
	 * In pixels per second, because onTouchEvent computes the velocity over 1000 ms units.
	 */
	private static final int SNAP_VELOCITY = 600;

	public TextViewVertical mTexSongInfo;
	public LyricView mLyricView;
	public LyricView mTexLrc;

	private Scroller mScroller;
	private WorkspaceInterpolator mInterpolator;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMaximumVelocity;
	/**
	 * Page the scroller is settled on or heading to; snapToPage sets it before the animation
	 * starts, so a fling decision during a running snap counts from the target page.
	 */
	private int mCurrentPage = 0;
	private float mLastMotionX;
	private float mDownX;
	private float mDownY;
	private boolean mIsBeingDragged = false;

	/**
	 * Created with the view, so mAnimation runs on that thread's looper and can touch the child
	 * views.
	 */
	private Handler mHandler = new Handler();
	private boolean mAnimating = false;
	/** 当前显示的歌词地址 */
	private String mLyricUrl;

	public Workspace(Context context) {
		super(context);
		initWorkspace(context);
	}

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWorkspace(context);
	}

	/**
	 * The order of the addView calls fixes the page indexes: the info page is page 0 and the full
	 * lyric is page 1.
	 */
	private void initWorkspace(Context context) {
		mInterpolator = new WorkspaceInterpolator();
		mScroller = new Scroller(context, mInterpolator);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		float density = context.getResources().getDisplayMetrics().density;

		// 第一页：歌曲信息和小歌词
		LinearLayout infoPage = new LinearLayout(context);
		infoPage.setOrientation(LinearLayout.HORIZONTAL);
		mTexSongInfo = new TextViewVertical(context);
		mTexSongInfo.setFont(MongolFont.getmongolFont(context));
		mTexSongInfo.setTextColor(0xffffffff);
		mTexSongInfo.setTextSize(20 * density);
		infoPage.addView(mTexSongInfo, new LinearLayout.LayoutParams((int) (64 * density),
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The compact lyric fills whatever width the 64 dp song column leaves, through weight 1
		// with width 0.
		mTexLrc = new LyricView(context, 14, LRC_INTERVAL);
		infoPage.addView(mTexLrc, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		addView(infoPage);

		// 第二页：完整歌词
		mLyricView = new LyricView(context, 18, LYRIC_INTERVAL);
		addView(mLyricView);
	}

	/**
	 * Shows the playing song and its lyrics; with nothing playing both are cleared.
	 */
	public void refresh() {
		Music music = null;
		Playlist playlist = MusicApplication.getInstance().fetchPlaylist();
		if (playlist != null) {
			music = playlist.getSelectedTrack();
		}
		if (music == null) {
			mTexSongInfo.setText("");
			showLyric(null, null);
			return;
		}
		// A missing name becomes empty, and the author is appended after a space only when it is
		// non-empty; name "A" with author "B" gives "A B".
		String info = music.getName() != null ? music.getName() : "";
		if (music.getAuthor() != null && music.getAuthor().length() > 0) {
			info = info + " " + music.getAuthor();
		}
		mTexSongInfo.setText(info);
		loadLyric(music.getLyric());
		updateLyric(false);
		// shown while the track plays (the player screen opened or came back): follow it
		PlayEvent playEvent = MusicApplication.getInstance().getPlayEventInterface();
		if (playEvent != null && playEvent.isPlaying()) {
			startAnimition();
		}
	}

	/**
	 * Starts moving the lyrics with the playing position.
	 */
	public void startAnimition() {
		mAnimating = true;
		// Removing before posting keeps repeated starts from queueing two ticks, which would move
		// the lyrics twice as often.
		mHandler.removeCallbacks(mAnimation);
		mHandler.post(mAnimation);
	}

	public void stopAnimition() {
		mAnimating = false;
		mHandler.removeCallbacks(mAnimation);
	}

	private Runnable mAnimation = new Runnable() {
		@Override
		public void run() {
			// Checked again on each tick because a tick may already be queued when stopAnimition
			// clears the flag.
			if (!mAnimating) {
				return;
			}
			updateLyric(true);
			mHandler.postDelayed(this, ANIMATION_DELAY);
		}
	};

	/**
	 * Selects the line at the playing position and moves each lyric view to it, part of the way
	 * when smooth.
	 */
	private void updateLyric(boolean smooth) {
		PlayEvent playEvent = MusicApplication.getInstance().getPlayEventInterface();
		if (playEvent == null) {
			return;
		}
		// getPro is taken as milliseconds, the same unit SelectIndex compares with each line's
		// begintime and endtime.
		int time = playEvent.getPro();
		moveLyric(mLyricView, time, smooth);
		moveLyric(mTexLrc, time, smooth);
	}

	private void moveLyric(LyricView view, int time, boolean smooth) {
		// The target offset puts the selected line in the middle: index 3 with pitch 30 gives 90.
		float target = view.SelectIndex(time) * view.getLinePitch();
		float offset = view.getOffsetY();
		float step = (target - offset) / 3;
		// When smooth, each tick covers a third of the remaining gap (0 toward 90 gives 30, then
		// 50, then about 63), and it snaps once the gap is under one pixel so it doesn't creep
		// forever.
		if (!smooth || Math.abs(target - offset) < 1) {
			view.setOffsetY(target);
		} else {
			view.setOffsetY(offset + step);
		}
	}

	/**
	 * Null lines become an empty list inside LyricView, and setLyric resets each view's index and
	 * offset to the first line.
	 */
	private void showLyric(String url, List<LyricObject> lines) {
		mLyricUrl = url;
		mLyricView.setLyric(lines);
		mTexLrc.setLyric(lines);
	}

	/**
	 * Reads the lyric file of url, downloading it into LOCALPATH_LYRIC first when it is not there.
	 */
	private void loadLyric(final String url) {
		if (url == null || url.trim().length() == 0) {
			showLyric(null, null);
			return;
		}
		final File file = new File(LocalPathConfig.LOCALPATH_LYRIC,
				Integer.toHexString(url.hashCode()) + ".lrc");
		// A matching URL means the lines are already shown or the download is still running, so
		// nothing is reloaded.
		if (url.equals(mLyricUrl)) {
			// 已显示或正在下载
			return;
		}
		if (file.exists()) {
			showLyric(url, parseLyric(file));
			return;
		}
		// The URL is recorded and the views cleared before the request, so a refresh during the
		// download returns early instead of starting a second one.
		showLyric(url, null);
		File dir = file.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return;
		}
		MusicApplication.getInstance().getHttpClient()
				.get(url.trim(), new FileAsyncHttpResponseHandler(file) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, File response) {
						// Another song may have been chosen while this one was loading.
						if (url.equals(mLyricUrl)) {
							showLyric(url, parseLyric(response));
							updateLyric(false);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, File response) {
						// Removes the partly written file so a later file.exists() doesn't treat
						// it as a cached lyric.
						deleteTargetFile();
						// A later refresh tries again.
						if (url.equals(mLyricUrl)) {
							// Clearing the URL lets the url.equals(mLyricUrl) test in loadLyric
							// fail next time, so a later refresh downloads again.
							mLyricUrl = null;
						}
					}
				});
	}

	/**
	 * Groups are minutes, seconds and an optional fraction after '.' or ':'.
	 */
	private static final Pattern TIME_TAG = Pattern
			.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

	/**
	 * Parses lines "[mm:ss.xx]text" (several time tags may lead one text). Each line lasts until
	 * the next begins; the last lasts to the end.
	 */
	static List<LyricObject> parseLyric(File file) {
		List<LyricObject> lines = new ArrayList<LyricObject>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
					"UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// A UTF-8 byte order mark would make the first line fail the tag match, since tags
				// are only accepted at the start of a line.
				if (line.length() > 0 && line.charAt(0) == '\ufeff') {
					line = line.substring(1);
				}
				Matcher m = TIME_TAG.matcher(line);
				List<Integer> times = new ArrayList<Integer>();
				int end = 0;
				// Only a run of tags directly at the line start counts: "[00:01.00][00:30.00]Hi"
				// yields two lines with text "Hi", while a line starting with "[ar:x]" yields
				// none.
				while (m.find() && m.start() == end) {
					int time = (Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m
							.group(2))) * 1000;
					if (m.group(3) != null) {
						String fraction = m.group(3);
						// .xx is hundredths, .xxx thousandths
						time += (int) (Integer.parseInt(fraction) * 1000 / Math.pow(10,
								fraction.length()));
					}
					times.add(time);
					end = m.end();
				}
				String text = line.substring(end).trim();
				for (int time : times) {
					LyricObject object = new LyricObject();
					object.begintime = time;
					object.lrc = text;
					lines.add(object);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		// Lines from several tags are merged into time order; Collections.sort is stable, so equal
		// times keep their file order.
		Collections.sort(lines, new Comparator<LyricObject>() {
			@Override
			public int compare(LyricObject lhs, LyricObject rhs) {
				return lhs.begintime < rhs.begintime ? -1
						: (lhs.begintime == rhs.begintime ? 0 : 1);
			}
		});
		for (int i = 0; i < lines.size(); i++) {
			LyricObject object = lines.get(i);
			// The last line ends at Integer.MAX_VALUE, so SelectIndex keeps it selected for the
			// rest of the song.
			object.endtime = i + 1 < lines.size() ? lines.get(i + 1).begintime
					: Integer.MAX_VALUE;
			object.timeline = object.endtime - object.begintime;
		}
		return lines;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each page is measured exactly as large as the workspace, whatever the spec mode.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Pages are laid out one width apart, so page n starts at scroll x n times the width.
		int width = r - l;
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + width, b - t);
			left += width;
		}
		// After a size change while idle, the scroll jumps to the current page at the new width; a
		// running animation is left to finish.
		if (changed && mScroller.isFinished()) {
			scrollTo(mCurrentPage * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		// postInvalidate keeps frames coming, and each frame calls this again until the Scroller
		// reports it is finished.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * 滑动到指定页
	 */
	private void snapToPage(int page) {
		// Clamped to the existing pages, so a fling past either end stays on the last or first
		// page.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int delta = page * getWidth() - getScrollX();
		// The interpolator is given the distance in pages, not pixels.
		mInterpolator.setDistance(Math.abs(page - mCurrentPage));
		mCurrentPage = page;
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		// Two ms per pixel, capped at 600 ms: 200 px takes 400 ms and 400 px is capped at 600 ms.
		int duration = Math.min(Math.abs(delta) * 2, 600);
		mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			mDownY = ev.getY();
			// A touch that lands while a snap is still running is taken over at once, so the pages
			// can be caught mid-animation.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			// Only a move past the touch slop that is more horizontal than vertical is taken from
			// the children, which leaves vertical gestures to them.
			if (dx > mTouchSlop && dx > dy) {
				mIsBeingDragged = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = mLastMotionX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Here only the horizontal slop is checked, because touches reaching this method were
			// either intercepted already or not consumed by any child.
			if (!mIsBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mIsBeingDragged = true;
			}
			if (mIsBeingDragged) {
				// Only whole pixels are scrolled and only those are taken off mLastMotionX, so the
				// remainder carries over: from 100 to 97.6 scrolls 2 and leaves mLastMotionX at
				// 98.
				int deltaX = (int) (mLastMotionX - ev.getX());
				mLastMotionX -= deltaX;
				// The drag is held between the first page and the last, so it never scrolls past
				// either end.
				int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
				int x = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
				scrollTo(x, 0);
				if (getParent() != null) {
					// Keeps an enclosing scrolling parent from taking over the gesture once paging
					// has begun.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				float velocityX = mVelocityTracker.getXVelocity();
				// Nearest page by the middle of the view: width 1000 and scroll 600 give (600 +
				// 500) / 1000 = 1; the max guards against a zero width.
				int page = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
				// Positive velocity is a drag to the right, which goes back one page; a fast
				// enough fling overrides the nearest-page choice.
				if (velocityX > SNAP_VELOCITY && mCurrentPage > 0) {
					page = mCurrentPage - 1;
				} else if (velocityX < -SNAP_VELOCITY && mCurrentPage < getChildCount() - 1) {
					page = mCurrentPage + 1;
				}
				snapToPage(page);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				// A cancelled drag returns to the page it started from.
				snapToPage(mCurrentPage);
			}
			endDrag();
			break;
		}
		// Always consuming keeps the move and up events coming for this gesture.
		return true;
	}

	private void endDrag() {
		mIsBeingDragged = false;
		if (mVelocityTracker != null) {
			// Recycled at the end of every gesture; onTouchEvent obtains a new tracker on the next
			// event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the ticks so the Handler no longer reschedules mAnimation after the view is gone.
		stopAnimition();
	}
}
