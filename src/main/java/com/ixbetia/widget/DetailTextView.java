/*
 * Draws a string as columns of text turned a quarter turn clockwise, read downward, with each new
 * column placed to the right of the last. The string lives in its own field rather than TextView's
 * text, and setText or setSingleLine store it there. onMeasure records the view's length into
 * mTextHeight. Each onDraw splits the text into columns no longer than that length, or keeps one
 * column in single-line mode, and draws them with a private Paint.
 */
package com.ixbetia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixbetia.R;

import java.util.ArrayList;

public class DetailTextView extends TextView {
	private Typeface mFont;
	private boolean receive_touch;
	/**
	 * mTextHeight is the column length the splitter fits text into; measureHeight replaces it with
	 * the measured view height on every measure.
	 */
	private int mTextWidth = 0, mTextHeight = 0;
	private float mFontSize = 25;
	private int mTextColor = 0;
	private int mPaddingLeft = 0;
	private int mPaddingTop = 0;
	private int mAscent;

	/**
	 * mLineWidth is the pitch between columns; 0 means it is recomputed from the font metrics on
	 * the next split.
	 */
	private int mRealLine = 0, mLineWidth = 0;
	private int TextLength = 0;
	private String text = "";
	private ArrayList<String> display_text;
	private float mTextPosx = 0, mTextPosy = 0;

	/**
	 * 1 makes draw split the text into columns, 2 draws it whole as one column; setText and
	 * setSingleLine set it.
	 */
	public int singlevalue = 1;
	private Paint paint;

	public DetailTextView(Context context) {
		super(context);
		paint = new Paint();
		paint.setAntiAlias(true);
		display_text = new ArrayList<String>();
		init();

	}

	public DetailTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Indices 0 to 5 are read into color, font size, the two paddings, text height and text
		// width, with the defaults given here.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TextViewVertical);
		paint = new Paint();
		paint.setAntiAlias(true);
		display_text = new ArrayList<String>();
		mTextColor = a.getColor(0, 0);
		mPaddingLeft = (int) a.getDimension(2, 10);
		mPaddingTop = (int) a.getDimension(3, 5);
		mFontSize = (int) a.getDimension(1, 23);

		mTextHeight = a.getDimensionPixelSize(4, 1000);
		mTextWidth = a.getDimensionPixelSize(5, 20);
		a.recycle();
		init();
	}

	public DetailTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		paint.setAntiAlias(true);
		display_text = new ArrayList<String>();
		init();
	}

	private void init() {
		receive_touch = false;
		this.setMinimumHeight(300);
		this.setMinimumWidth(20);
		paint.setColor(mTextColor);

		// The stored top value goes in setPadding's left slot and the left value in its top slot.
		// After onDraw's rotation, the view's top padding becomes the gap from the left edge and
		// its left padding the gap from the top.
		this.setPadding(mPaddingTop, mPaddingLeft, 0, 0);
		paint.setTypeface(mFont);
		invalidate();
	}

	/**
	 * pl lands in the view's top padding, which onDraw turns into the text's distance from the
	 * left edge.
	 */
	public void setPaddingLeft(int pl) {
		this.setPadding(this.getPaddingLeft(), pl, this.getPaddingBottom(),
				this.getPaddingRight());
	}

	/**
	 * pt lands in the view's left padding, which onDraw turns into the text's distance from the
	 * top edge.
	 */
	public void setPaddingTop(int pt) {
		this.setPadding(pt, this.getPaddingTop(), this.getPaddingBottom(),
				this.getPaddingRight());
	}

	/**
	 * Kept apart from TextView's typeface; draw and the splitters apply it to the private paint
	 * before measuring or drawing.
	 */
	public final void setFont(Typeface font) {
		mFont = font;
		paint.setTypeface(mFont);

		requestLayout();
		invalidate();
	}

	@Override
	public final void setTextColor(int color) {

		// draw treats 0 as unset and paints black, so passing 0 gives black text.
		mTextColor = color;
		requestLayout();
		invalidate();
	}

	public final void setTouch(boolean receive) {
		this.receive_touch = receive;
	}

	@Override
	public final void setTextSize(float size) {
		// The paint's size is what draw last set from mFontSize, so mLineWidth is cleared only on
		// a real change and the next split recomputes the column pitch.
		if (size != paint.getTextSize()) {
			mFontSize = size;
			mLineWidth = 0;
		}
		GetTextInfo();
		requestLayout();
		invalidate();
	}

	/**
	 * Single-line mode draws the trimmed text as one column however long it is.
	 */
	public final void setSingleLine(String s) {

		this.singlevalue = 2;
		if (s == null)
			s = "";
		text = s.trim();

		requestLayout();
		invalidate();

	}

	/**
	 * A String argument binds to this overload; TextView's setText(CharSequence) changes only
	 * TextView's own text, which onDraw never draws.
	 */
	public final void setText(String s) {
		singlevalue = 1;
		if (s == null)
			s = "";
		text = s.trim();
		requestLayout();
		invalidate();
	}

	public int getTextWidth() {
		return mTextWidth;
	}

	/**
	 * The next measureWidth overwrites this value, and so can any split run here.
	 */
	public void setTextWidth(int textWidth) {
		this.mTextWidth = textWidth;
		if (mTextHeight > 0)
			GetTextInfo();
	}

	/**
	 * Holds only until the next measure, when measureHeight replaces it.
	 */
	public void setTextHeight(int textHeight) {
		this.mTextHeight = textHeight;
	}

	public void setHandler(Handler mHandler) {

	}

	public static final int LAYOUT_CHANGED = 1;

	@Override
	protected void onDraw(Canvas canvas) {
		// Turning the canvas 90 degrees clockwise maps a drawing point (x, y) to screen (-y, x),
		// so draw uses negative y to move right across the view.
		canvas.rotate(90);
		draw(canvas, text);
	}

	private void draw(Canvas canvas, String thetext) {
		mTextPosy = -mFontSize / 3;

		mTextPosx = 0;

		if (mFont != null)
			paint.setTypeface(mFont);
		paint.setTextSize(mFontSize);
		if (mTextColor == 0)
			paint.setColor(Color.BLACK);
		else
			paint.setColor(mTextColor);

		// Re-splitting on every draw picks up a new measured height or new text.
		if (1 == singlevalue) {
			GetTextInfo();
		} else {
			GetSingleLine();
		}
		int lineCount = display_text.size();
		// x becomes the offset down the view and -y the offset from the left edge; with top
		// padding 10 and pitch 38, baselines fall 10, 48 and 86 pixels from the left.
		int x = getPaddingLeft();
		int y = -getPaddingTop();
		for (int i = 0; i < lineCount; i++) {
			canvas.drawText(display_text.get(i), x, y, paint);
			y = y - mLineWidth;
		}
	}

	/**
	 * Sums each character's width rounded up, measured one at a time so kerning between them is
	 * ignored, on top of a base of 15. For widths 10.2 and 11.6 the result is 15 + 11 + 12 = 38.
	 */
	private float GetStringWidth(String mString) {
		paint.setTextSize(mFontSize);
		float mCharacterWidth[] = new float[1];
		float ret = 15;
		for (int j = 0; j < mString.length(); j++) {
			String temp_string = mString.substring(j, j + 1);
			paint.getTextWidths(temp_string, mCharacterWidth);
			ret = ret + (float) Math.ceil(mCharacterWidth[0]);
		}
		return ret;
	}

	/**
	 * Fills display_text with one column when the text fits, otherwise with greedy columns, each
	 * ended at the last allowed break before the overflow.
	 */
	private void GetTextInfo() {
		TextLength = text.length();

		if (mFont != null)
			paint.setTypeface(mFont);
		paint.setTextSize(mFontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		display_text.clear();
		// The line pitch is computed on the first split after a size change. With top -28.5 and
		// descent 7.1 it is ceil(35.6) + 2 = 38.
		if (mLineWidth == 0)
			mLineWidth = (int) (((Math.ceil(fm.descent - fm.top) + 2)));

		mRealLine = 0;
		float ret = 0;
		int ii = 0;
		ret = GetStringWidth(text);

		// With the base of 15 already in ret, this passes only when the rounded widths add up to
		// less than mTextHeight - 30.
		if (ret < mTextHeight - 15) {
			display_text.add(text);
		} else {
			// Each pass starts a column at ii and grows it one character at a time until its width
			// passes mTextHeight - 15.
			while (ii < TextLength) {
				int j;
				String temp_string;
				boolean line_done = false;
				for (j = ii; j < TextLength; j++) {
					ret = GetStringWidth(text.substring(ii, j + 1));
					if (ret > mTextHeight - 15) {
						// look back for a character after which the line may break
						boolean breakFound = false;
						int i;
						// Scans back for a break: a space, U+E263, or, since && binds before ||,
						// any character from 0x1800 to 0x18ff. The break character ends the
						// current column.
						for (i = j; i > ii; i--) {
							char ch[] = text.substring(i - 1, i).toCharArray();
							if (text.substring(i - 1, i).equals(" ")
									|| text.substring(i - 1, i).equals("\ue263")
									|| ((ch[0] < 0xe264) || (ch[0] > 0xe34f))
									&& (ch[0] >= 0x1800) && (ch[0] <= 0x18ff)) {
								breakFound = true;
								break;
							}
						}
						if (breakFound) {
							// For "ab cd" overflowing at index 4, the space at index 2 is found,
							// so the column is "ab " and the next starts at index 3.
							temp_string = text.substring(ii, i);
							ii = i;
						} else {
							// With no break the column is cut before the overflowing character but
							// keeps at least one, so even a too-long single character advances ii
							// and the loop ends.
							temp_string = text.substring(ii, Math.max(j, ii + 1));
							ii = Math.max(j, ii + 1);
						}
						display_text.add(temp_string);
						mRealLine++;
						line_done = true;
						break;
					}
				}
				// The text ran out without overflow, so the rest becomes the final column.
				if (!line_done) {
					temp_string = text.substring(ii, j);
					display_text.add(temp_string);
					mRealLine++;
					ii = j;
				}

			}
			// Covers every column plus a third of the font size: 3 columns at pitch 38 and size 25
			// give 114 + 8 = 122. A text that fits keeps the previous width.
			mTextWidth = mLineWidth * (mRealLine) + ((int) mFontSize) / 3;
		}
	}

	/**
	 * Applies font and size, then keeps the whole text as one column.
	 */
	private void GetSingleLine() {
		TextLength = text.length();

		if (mFont != null)
			paint.setTypeface(mFont);
		paint.setTextSize(mFontSize);
		paint.getFontMetrics();

		display_text.clear();
		display_text.add(text);
	}

	/**
	 * Splits like GetTextInfo but always runs the column loop, even for short text. The pitch is
	 * 0.9 of the font's descent minus top, rounded up first: 35.6 gives 36 * 0.9 = 32.4, truncated
	 * to 32.
	 */
	private void GetTextInfo_old() {
		TextLength = text.length();

		if (mFont != null)
			paint.setTypeface(mFont);
		paint.setTextSize(mFontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		display_text.clear();
		if (mLineWidth == 0)
			mLineWidth = (int) (((Math.ceil(fm.descent - fm.top) * 0.9)));
		mRealLine = 0;
		float ret = 0;
		int ii = 0;
		while (ii < TextLength) {
			int j;
			String temp_string;
			boolean line_done = false;
			for (j = ii; j < TextLength; j++) {
				ret = GetStringWidth(text.substring(ii, j + 1));
				if (ret > mTextHeight - 15) {
					boolean breakFound = false;
					int i;
					for (i = j; i > ii; i--) {
						char ch[] = text.substring(i - 1, i).toCharArray();
						if (text.substring(i - 1, i).equals(" ")
								|| text.substring(i - 1, i).equals("\ue263")
								|| ((ch[0] < 0xe264) || (ch[0] > 0xe34f))
								&& (ch[0] >= 0x1800) && (ch[0] <= 0x18ff)) {
							breakFound = true;
							break;
						}
					}
					if (breakFound) {
						temp_string = text.substring(ii, i);
						ii = i;
					} else {
						temp_string = text.substring(ii, Math.max(j, ii + 1));
						ii = Math.max(j, ii + 1);
					}
					display_text.add(temp_string);
					mRealLine++;
					line_done = true;
					break;
				}

			}
			if (!line_done) {
				temp_string = text.substring(ii, j);
				display_text.add(temp_string);
				mRealLine++;
				ii = j;
			}

		}
		mTextWidth = mLineWidth * (mRealLine) + ((int) mFontSize) / 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both helpers also write mTextWidth and mTextHeight, and the height becomes the column
		// length draw splits against.
		int measuredWidth = measureWidth(widthMeasureSpec);
		int measuredHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		mAscent = (int) paint.ascent();
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// the text's length along its column, which the split keeps whole while
			// GetStringWidth(text) < mTextHeight - 15
			result = (int) GetStringWidth(text) + 16 + getPaddingLeft()
					+ getPaddingRight();
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, specSize);
			}
		}
		// Stored so the next draw splits the text into columns of the view's height.
		mTextHeight = result;
		return result;
	}

	private int measureWidth(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// one column across, as the text is drawn turned
			paint.setTextSize(mFontSize);
			// One font line across plus top and bottom padding; ascent -23 and descent 6 with no
			// padding give 29.
			result = (int) (-paint.ascent() + paint.descent()) + getPaddingTop()
					+ getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		// Overwrites any width GetTextInfo derived.
		mTextWidth = result;
		return result;
	}

}
