package com.ixbetia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import com.ixbetia.util.MongolFont;

import java.util.ArrayList;
import java.util.List;

/**
 * Lyric lines drawn upright for vertical script: each line is a column, and the columns follow
 * each other from left to right. The line being sung is highlighted. setOffsetY moves the
 * columns along the line axis (the screen's x after the turn); an offset of index times the
 * line pitch puts that line in the middle.
 */
public class LyricView extends View {

	private List<LyricObject> mLines = new ArrayList<LyricObject>();
	/** 当前唱到的行 */
	private int mIndex = 0;
	private float mOffsetY = 0;
	/** 字号（像素） */
	private int mTextSize;
	/** 行与行之间的间隔 */
	private int mInterval;

	private Paint mPaint;
	private Paint mCurrentPaint;

	/**
	 * @param sizeSp
	 *            text size in sp
	 * @param interval
	 *            gap between two lines in pixels; the pitch is mTextSize + interval - 1, the
	 *            same as the player screen uses when it seeks
	 */
	public LyricView(Context context, float sizeSp, int interval) {
		super(context);
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp,
				context.getResources().getDisplayMetrics());
		mInterval = interval;

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTypeface(MongolFont.getmongolFont(context));
		mPaint.setTextSize(mTextSize);
		mPaint.setColor(Color.WHITE);
		mPaint.setAlpha(150);

		mCurrentPaint = new Paint(mPaint);
		mCurrentPaint.setColor(Color.parseColor("#23b5bc"));
	}

	public int getTextSize() {
		return mTextSize;
	}

	/**
	 * Picks the line being sung at the given time.
	 * 
	 * @param time
	 *            playing position in milliseconds
	 * @return the index of that line; 0 before the first line or when there are no lyrics
	 */
	public int SelectIndex(int time) {
		int index = 0;
		for (int i = 0; i < mLines.size(); i++) {
			LyricObject line = mLines.get(i);
			if (time >= line.begintime && time < line.endtime) {
				index = i;
				break;
			}
			if (time >= line.begintime) {
				index = i;
			}
		}
		if (index != mIndex) {
			mIndex = index;
			invalidate();
		}
		return index;
	}

	public void setOffsetY(float offsetY) {
		mOffsetY = offsetY;
		invalidate();
	}

	float getOffsetY() {
		return mOffsetY;
	}

	/** 行距 */
	int getLinePitch() {
		return mTextSize + mInterval - 1;
	}

	/**
	 * Shows the given lines (sorted by time) from the first one.
	 */
	void setLyric(List<LyricObject> lines) {
		mLines = lines != null ? lines : new ArrayList<LyricObject>();
		mIndex = 0;
		mOffsetY = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mLines.isEmpty()) {
			return;
		}
		int pitch = getLinePitch();
		float center = getWidth() / 2f;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		canvas.save();
		// Turned clockwise: canvas x runs down the view and canvas y = -screen x.
		canvas.rotate(90);
		for (int i = 0; i < mLines.size(); i++) {
			float column = center + i * pitch - mOffsetY;
			if (column < -pitch || column > getWidth() + pitch) {
				continue;
			}
			String text = mLines.get(i).lrc;
			if (text == null || text.length() == 0) {
				continue;
			}
			Paint paint = i == mIndex ? mCurrentPaint : mPaint;
			float x = Math.max(0, (getHeight() - paint.measureText(text)) / 2);
			float baseline = -column - (fm.ascent + fm.descent) / 2;
			canvas.drawText(text, x, baseline, paint);
		}
		canvas.restore();
	}
}
