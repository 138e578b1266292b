/*
 * Child i always shows adapter position mFirstPosition + i. onLayout does one of two things: after
 * a data change, setSelection or reset, it rebuilds the rows from mFirstPosition at mRestoreLeft;
 * otherwise it lays out the existing rows again. It then calls fillAndClamp, which drops
 * off-screen rows, adds rows on both sides and pins the content to the list's ends. Drags and
 * flings move rows by offsetting them through scrollByPixels, with no scrollX. dispatchTouchEvent
 * feeds every event to the gesture detector, and onInterceptTouchEvent takes over once a drag is
 * sideways. Removed rows go to one scrap heap per view type, which obtainView draws from.
 */
package com.ixbetia.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Horizontal list: rows are laid side by side from left to right and scroll sideways by drag or
 * fling. Only the rows that show are asked from the adapter; rows that leave the view are kept
 * for reuse as convertView. A single tap on a row reports an item click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/** 每种类型最多保留的回收视图数 */
	private static final int MAX_SCRAP = 8;

	private ListAdapter mAdapter;
	private Scroller mScroller;
	private GestureDetector mGesture;

	/** 第一个显示的子视图对应的位置 */
	private int mFirstPosition = 0;
	/** 重建时第一个子视图的左边位置 */
	private int mRestoreLeft = 0;
	/** 数据改变，下一次布局时重建所有子视图 */
	private boolean mDataChanged = false;

	/**
	 * mLastFlingX holds the scroller's x at the previous fling frame; each frame scrolls by the
	 * difference. mDragRemainder carries fractional pixels between scroll events. Three moves of
	 * 0.4 give 0, then 0 (0.8 kept), then 1 px with about 0.2 kept.
	 */
	private int mLastFlingX = 0;
	private float mDragRemainder = 0;
	/**
	 * Set once a drag is judged sideways. While set, this view intercepts events and a tap is not
	 * an item click. It is cleared at down, up and cancel.
	 */
	private boolean mIsBeingDragged = false;
	/** 本次触摸的按下事件没有被子视图消费 */
	private boolean mTouchOnSelf = false;

	/**
	 * One list per adapter view type, indexed by getItemViewType. setAdapter builds a new array,
	 * so views from an old adapter are never handed to a new one.
	 */
	private ArrayList<View>[] mScrapViews;
	private final Rect mTouchRect = new Rect();

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Rows are rebuilt from the first visible position at its old place, so the scroll
			// is kept.
			if (getChildCount() > 0) {
				mRestoreLeft = getChildAt(0).getLeft();
			}
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// Unlike onChanged, the rows are dropped without being recycled and the list goes back
			// to position 0.
			resetList();
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		initView(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
		// With long press off, a long hold never enters GestureDetector's long-press state, which
		// would otherwise suppress onSingleTapUp and so the item click.
		mGesture.setIsLongpressEnabled(false);
		// every tap is a click, as in ListView: a second tap on the same row is no double tap
		mGesture.setOnDoubleTapListener(null);
		// The view itself draws nothing; only its rows draw.
		setWillNotDraw(true);
		mRestoreLeft = getPaddingLeft();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregister first, or changes in the old adapter would still relayout this list.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		int typeCount = 1;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
			// At least one heap, even if the adapter reports zero view types.
			typeCount = Math.max(1, mAdapter.getViewTypeCount());
		}
		mScrapViews = new ArrayList[typeCount];
		for (int i = 0; i < typeCount; i++) {
			mScrapViews[i] = new ArrayList<View>();
		}
		resetList();
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		// 没有选中状态
		return null;
	}

	/**
	 * Scrolls so the row at position is the first one shown.
	 */
	@Override
	public void setSelection(int position) {
		// Stops a running fling, whose later frames would otherwise scroll away from the chosen
		// row.
		mScroller.forceFinished(true);
		recycleAllChildren();
		// Negative positions become 0. A position past the end is cut to the last item in
		// onLayout.
		mFirstPosition = Math.max(0, position);
		mRestoreLeft = getPaddingLeft();
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		// With no rows this gives mFirstPosition - 1.
		return mFirstPosition + getChildCount() - 1;
	}

	private void resetList() {
		mScroller.forceFinished(true);
		// The rows are dropped here, not put into the scrap heaps.
		removeAllViewsInLayout();
		mFirstPosition = 0;
		mRestoreLeft = getPaddingLeft();
		mDataChanged = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			mDataChanged = false;
			// All rows go to the heaps first, so the rebuild below can reuse them through
			// obtainView.
			recycleAllChildren();
		} else if (getChildCount() > 0) {
			// Rows may have changed their size: lay them out again from the first one's place.
			mRestoreLeft = getChildAt(0).getLeft();
			int x = mRestoreLeft;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				measureChild(child);
				layoutChild(child, x);
				x += child.getMeasuredWidth();
			}
		}
		// Seeds one row at mFirstPosition and mRestoreLeft, but only if there are items and the
		// space between the paddings is wider than zero. fillAndClamp then grows the list from
		// this row.
		int count = mAdapter.getCount();
		if (getChildCount() == 0 && count > 0
				&& getWidth() - getPaddingRight() > getPaddingLeft()) {
			// The data may have shrunk. With 5 items and mFirstPosition 9, the seed is position 4.
			if (mFirstPosition > count - 1) {
				mFirstPosition = count - 1;
			}
			View child = obtainView(mFirstPosition);
			addChild(child, -1);
			layoutChild(child, mRestoreLeft);
		}
		fillAndClamp();
		invalidate();
	}

	/**
	 * 移除看不见的子视图，补齐空缺，并把内容限制在两端之内
	 * 
	 * @return true when the content was held back at one of its ends
	 */
	private boolean fillAndClamp() {
		// Off-screen rows are removed before filling, so the fill starts from rows that actually
		// show. fillLeft then fills any gap that fillRight left.
		removeInvisible();
		fillRight();
		fillLeft();
		if (getChildCount() == 0) {
			return true;
		}
		boolean clamped = false;
		int leftEdge = getPaddingLeft();
		int rightEdge = getWidth() - getPaddingRight();
		int count = mAdapter.getCount();
		View last = getChildAt(getChildCount() - 1);
		// Example: right edge 300 and the last item ending at 250 shift every row by +50. fillLeft
		// then fills the gap opened on the left.
		if (mFirstPosition + getChildCount() - 1 >= count - 1
				&& last.getRight() < rightEdge) {
			// 已到最后一项：右端对齐
			offsetChildren(rightEdge - last.getRight());
			fillLeft();
			clamped = true;
		}
		View first = getChildAt(0);
		// This check runs after the right alignment, so when all rows fit in the view the left end
		// wins. Rows 200 wide in a view from 0 to 300 are first moved to start at 100, then back
		// to 0.
		if (mFirstPosition == 0 && first.getLeft() > leftEdge) {
			// 已到第一项：左端对齐
			offsetChildren(leftEdge - first.getLeft());
			fillRight();
			clamped = true;
		}
		// The shifts above can push rows past an edge.
		removeInvisible();
		return clamped;
	}

	private void fillRight() {
		int count = mAdapter.getCount();
		int rightEdge = getWidth() - getPaddingRight();
		while (getChildCount() > 0) {
			int position = mFirstPosition + getChildCount();
			View last = getChildAt(getChildCount() - 1);
			if (position >= count || last.getRight() >= rightEdge) {
				break;
			}
			View child = obtainView(position);
			addChild(child, -1);
			layoutChild(child, last.getRight());
		}
	}

	private void fillLeft() {
		int leftEdge = getPaddingLeft();
		while (getChildCount() > 0 && mFirstPosition > 0) {
			View first = getChildAt(0);
			if (first.getLeft() <= leftEdge) {
				break;
			}
			// The position moves before obtainView, so child 0 keeps matching mFirstPosition. The
			// new row's right edge meets the old first row's left edge.
			mFirstPosition--;
			View child = obtainView(mFirstPosition);
			addChild(child, 0);
			layoutChild(child, first.getLeft() - child.getMeasuredWidth());
		}
	}

	/**
	 * Removes rows that lie wholly outside the view; one row always stays as the anchor.
	 */
	private void removeInvisible() {
		int leftEdge = getPaddingLeft();
		int rightEdge = getWidth() - getPaddingRight();
		while (getChildCount() > 1 && getChildAt(0).getRight() <= leftEdge) {
			// recycleView is called before removal, because it finds the position from
			// indexOfChild, which fails once the view is detached.
			recycleView(getChildAt(0));
			removeViewInLayout(getChildAt(0));
			// Removing a row on the left moves the rest down one index, so the first position
			// moves up to match.
			mFirstPosition++;
		}
		while (getChildCount() > 1
				&& getChildAt(getChildCount() - 1).getLeft() >= rightEdge) {
			View last = getChildAt(getChildCount() - 1);
			recycleView(last);
			removeViewInLayout(last);
		}
	}

	private void offsetChildren(int dx) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(dx);
		}
	}

	/**
	 * Moves the content left by dx pixels (right when negative).
	 * 
	 * @return true when an end of the list stopped the move
	 */
	private boolean scrollByPixels(int dx) {
		if (mAdapter == null || getChildCount() == 0 || dx == 0) {
			return true;
		}
		// Large moves go in steps narrower than the view, so a row is always left as the anchor.
		int step = Math.max(1, (getWidth() - getPaddingLeft() - getPaddingRight()) / 2);
		// Example: a 400 px wide content area gives a step of 200, so dx 500 moves by 200, 200 and
		// 100. The loop stops early at the first step that an end holds back.
		boolean clamped = false;
		while (dx != 0 && !clamped) {
			int d = dx > 0 ? Math.min(dx, step) : Math.max(dx, -step);
			dx -= d;
			// A positive dx shifts the rows to the left, the way a finger moving left scrolls.
			offsetChildren(-d);
			clamped = fillAndClamp();
		}
		invalidate();
		return clamped;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (mAdapter == null || getChildCount() == 0) {
			return false;
		}
		if (direction < 0) {
			// Leftward scrolling is possible while earlier items exist or the first row is cut by
			// the left padding. The right side mirrors this with the item count and the right
			// padding.
			return mFirstPosition > 0 || getChildAt(0).getLeft() < getPaddingLeft();
		}
		return mFirstPosition + getChildCount() < mAdapter.getCount()
				|| getChildAt(getChildCount() - 1).getRight() > getWidth() - getPaddingRight();
	}

	private View obtainView(int position) {
		int type = mAdapter.getItemViewType(position);
		View scrap = null;
		// Takes the last scrap view of this type. If the adapter returns a different view, that
		// scrap view goes back on the heap.
		if (type >= 0 && type < mScrapViews.length && !mScrapViews[type].isEmpty()) {
			scrap = mScrapViews[type].remove(mScrapViews[type].size() - 1);
		}
		View child = mAdapter.getView(position, scrap, this);
		if (scrap != null && child != scrap) {
			mScrapViews[type].add(scrap);
		}
		// Adapters that keep one view per position hand back a view that may still sit in the
		// scrap heap.
		for (ArrayList<View> heap : mScrapViews) {
			heap.remove(child);
		}
		// Measured here so that fillLeft and layoutChild can use the measured width before the row
		// is laid out.
		measureChild(child);
		return child;
	}

	private void addChild(View child, int index) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			// Same defaults that measureChild applies when a row has no params.
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// preventRequestLayout is true, so adding a row during layout or scrolling does not ask
		// for another layout pass.
		addViewInLayout(child, index, params, true);
	}

	private void measureChild(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		int lpWidth = params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width;
		int lpHeight = params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.height;
		// The space inside the paddings. WRAP_CONTENT rows may be up to that wide (AT_MOST),
		// MATCH_PARENT rows are exactly that wide, and fixed sizes are taken as given.
		int width = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
		int height = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
		int widthSpec;
		if (lpWidth >= 0) {
			widthSpec = MeasureSpec.makeMeasureSpec(lpWidth, MeasureSpec.EXACTLY);
		} else if (lpWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
			widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		} else {
			widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
		}
		int heightSpec;
		if (lpHeight >= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else if (lpHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		}
		child.measure(widthSpec, heightSpec);
	}

	private void layoutChild(View child, int left) {
		int top = getPaddingTop();
		// Every row's top sits at the top padding; the rest of its box comes from its measured
		// size.
		child.layout(left, top, left + child.getMeasuredWidth(),
				top + child.getMeasuredHeight());
	}

	private void recycleView(View child) {
		if (mScrapViews == null) {
			return;
		}
		int position = mFirstPosition + indexOfChild(child);
		// If the data shrank, the position may be past the end, and type 0 is used. Each heap
		// keeps at most MAX_SCRAP views; further rows are dropped, and the contains check keeps a
		// view from being added twice.
		int type = position < mAdapter.getCount() ? mAdapter.getItemViewType(position) : 0;
		if (type >= 0 && type < mScrapViews.length
				&& mScrapViews[type].size() < MAX_SCRAP
				&& !mScrapViews[type].contains(child)) {
			mScrapViews[type].add(child);
		}
	}

	private void recycleAllChildren() {
		while (getChildCount() > 0) {
			// Rows are taken from the end, so each remaining row keeps its index and recycleView
			// still works out its right position.
			View last = getChildAt(getChildCount() - 1);
			recycleView(last);
			removeViewInLayout(last);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Per-gesture state is reset at each down, before the detector and the rows see it.
			mTouchOnSelf = false;
			mIsBeingDragged = false;
			mDragRemainder = 0;
		}
		// The detector sees every event once, whether a row or this view handles it.
		mGesture.onTouchEvent(ev);
		boolean handled = super.dispatchTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Cleared after dispatch, so the next gesture starts with interception off.
			mIsBeingDragged = false;
		}
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once the finger drags sideways the rows get a cancel and this view takes the events.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A ViewGroup's onTouchEvent only gets the down when no row consumed it, which is what
			// mTouchOnSelf records. Returning true keeps the rest of the gesture coming here.
			mTouchOnSelf = true;
		}
		return true;
	}

	private Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mScroller.computeScrollOffset()) {
				return;
			}
			int x = mScroller.getCurrX();
			// The scroller starts at 0. Positions 0, 35 and 62 give moves of 35 and 27. Once an
			// end of the list holds a non-zero move back, the fling stops.
			int delta = x - mLastFlingX;
			mLastFlingX = x;
			if (scrollByPixels(delta) && delta != 0) {
				mScroller.forceFinished(true);
				return;
			}
			if (!mScroller.isFinished()) {
				postOnAnimation(this);
			}
		}
	};

	private GestureDetector.SimpleOnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops any fling and drops its pending frame.
			mScroller.forceFinished(true);
			removeCallbacks(mFlingRunnable);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if (!mIsBeingDragged) {
				// A mostly vertical move is left to the parent. Once the move is sideways, the
				// parent is told not to intercept for the rest of the gesture.
				if (Math.abs(distanceX) < Math.abs(distanceY)) {
					return false;
				}
				mIsBeingDragged = true;
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			// distanceX is the previous x minus the current x. A finger moving left gives a
			// positive value, which moves the content left.
			float move = distanceX + mDragRemainder;
			int dx = (int) move;
			mDragRemainder = move - dx;
			scrollByPixels(dx);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (!mIsBeingDragged) {
				// A fling without a sideways drag is ignored.
				return false;
			}
			mLastFlingX = 0;
			// The velocity is negated so the scroller's x grows as the finger flings left,
			// matching scrollByPixels' sign. The bounds are open because fillAndClamp enforces the
			// ends.
			mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE,
					Integer.MAX_VALUE, 0, 0);
			postOnAnimation(mFlingRunnable);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A row's own clickable parts (buttons) took the tap themselves.
			if (!mTouchOnSelf || mIsBeingDragged || mAdapter == null) {
				return false;
			}
			// Tap coordinates are in this view's space, as are the rows' hit rects.
			int x = (int) e.getX();
			int y = (int) e.getY();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(mTouchRect);
				if (mTouchRect.contains(x, y)) {
					int position = mFirstPosition + i;
					performItemClick(child, position, mAdapter.getItemId(position));
					return true;
				}
			}
			return false;
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops fling frames from running after the view leaves the window.
		removeCallbacks(mFlingRunnable);
		mScroller.forceFinished(true);
	}
}
