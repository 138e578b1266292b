package com.ixbetia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixbetia.R;

import java.util.ArrayList;

public class DetailActivityTextView extends TextView {
	// ===========================================================
	// Constants
	// ===========================================================
	public static final int LAYOUT_CHANGED = 1;

	// ===========================================================
	// Fields
	// ===========================================================
	private int mTextWidth=0,mTextHeight=0;
	private float mFontSize=25;
	/**
	 * 0 is drawn as black.
	 */
	private int mTextColor=0;
	private int mPaddingLeft=0,mPaddingTop=0;
	private int mRealLine = 0;
	/**
	 * 0 means GetTextInfo must recompute it. setTextSize resets it when the size changes.
	 */
	private int mLineWidth = 0;
	// 分行显示用
	private int TextLength = 0;
	private String text = "";
	private int mAscent;
	
	
	private Paint paint;
	private float mTextPosx = 0, mTextPosy = 0;

	/**
	 * Holds one string per column. It is cleared and refilled on every draw.
	 */
	private ArrayList<String> display_text;
	/**
	 * 1 splits the text into columns, and 2 draws it as one column.
	 */
	public int singlevalue = 1;
	// 字体支持
	private Typeface mFont;
	private boolean receive_touch;

	// ===========================================================
	// Constructors
	// ===========================================================

	public DetailActivityTextView(final Context context) {
		super(context);
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		display_text = new ArrayList<String>();
		this.init();
	}
	public DetailActivityTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
			// Reads TextViewVertical attributes by index. 0 is color, 1 size (23), 2 left and 3
			// top padding, 4 height (1000) and 5 width (20). Only this constructor reads them; the
			// others keep the field defaults.
			TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.TextViewVertical);
			this.paint = new Paint();
			this.paint.setAntiAlias(true);
			display_text = new ArrayList<String>();
			
			mTextColor = a.getColor(0, 0x00000000);
			mPaddingLeft = (int) a.getDimension(2, 10);
			mPaddingTop = (int) a.getDimension(3, 5);
			mFontSize = (int) a.getDimension(1, 23);
			mTextHeight = a.getDimensionPixelSize(4, 1000);
			mTextWidth = a.getDimensionPixelSize(5, 20);
			// TypedArray使用完毕后 清空缓存，下次使用会再创建
			a.recycle();
			this.init();
	}
	
	public DetailActivityTextView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		display_text = new ArrayList<String>();
		this.init();
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================
	private void init() {
		this.receive_touch = false;
		this.setMinimumHeight(300);
		this.setMinimumWidth(20);
		this.paint.setColor(mTextColor);
		// The values are passed crosswise because of the turn. draw uses the view's left padding
		// as the offset down the column and its top padding as the offset across.
		setPadding(mPaddingTop, mPaddingLeft, 0, 0);
		paint.setTypeface(mFont);
		this.invalidate();
	}

	public void setPaddingLeft(int ph) {
		// Sets the view's top padding, which draw uses as the across offset of the first column.
		setPadding(getPaddingLeft(),ph, getPaddingBottom(), getPaddingRight());
	}

	public void setPaddingTop(int pw) {

		setPadding(pw, getPaddingTop(), getPaddingBottom(),getPaddingRight());
	}

	// 设置自有字体
	public final void setFont(Typeface mFont) {
		this.mFont = mFont;
		// The typeface is also set again in draw and GetTextInfo, in case it changes.
		paint.setTypeface(mFont);
		this.requestLayout();
		this.invalidate();
	}

	@Override
	public final void setTextColor(int textcolor) {
		this.mTextColor = textcolor;
		this.requestLayout();
		this.invalidate();
	}

	public final void setTouch(boolean flag) {
		this.receive_touch = flag;
	}

	@Override
	public final void setTextSize(float size) {
		// mLineWidth is only reset when the size really changes. The split then runs at once, even
		// in single-column mode.
		if (size != this.paint.getTextSize()) {
			this.mFontSize = size;
			this.mLineWidth = 0;
		}
		GetTextInfo();
		this.requestLayout();
		this.invalidate();
	}

	public final void setSingleLine(String contentText) {
		singlevalue = 2;
		// Null becomes "", and leading and trailing whitespace is dropped.
		contentText = (contentText == null) ? "" : contentText;
		this.text = contentText.trim();
		this.requestLayout();
		this.invalidate();
	}

	public final void setText(String contentText) {
		singlevalue = 1;
		contentText = (contentText == null) ? "" : contentText;
		this.text = contentText.trim();
		this.requestLayout();
		this.invalidate();
	}

	public int getTextWidth() {
		return mTextWidth;
	}

	// 设置文字宽度，已有高度时重新分行
	public void setTextWidth(int mTextWidth) {
		this.mTextWidth = mTextWidth;
		// GetTextInfo replaces mTextWidth again, unless the text fits one column and it returns
		// early.
		if(mTextHeight>0){
			GetTextInfo();
		}
	}

	public void setTextHeight(int mTextHeight) {
		// No split is done here, and the next measure replaces this value.
		this.mTextHeight = mTextHeight;
	}

	// ===========================================================
	// Methods
	// ===========================================================
	public void setHandler(Handler handler_) {
	
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 从下往上读，旋转画布
		canvas.rotate(90);
		draw(canvas, text);
	}

	private void draw(Canvas canvas, String thetext) {
		if (mFont != null) {
			paint.setTypeface(mFont);
		}
		paint.setTextSize(mFontSize);
		paint.setColor(mTextColor == 0 ? Color.BLACK : mTextColor);
		// The split is recomputed on every draw, so changes to text, size or mTextHeight take
		// effect here.
		if (1 == singlevalue) {
			GetTextInfo();
		} else {
			GetSingleLine();
		}
		// Each column is drawn one mLineWidth further right (further negative y after the turn).
		int y = -getPaddingTop();
		for (int i = 0; i < display_text.size(); i++) {
			canvas.drawText(display_text.get(i), getPaddingLeft(), y, paint);
			y -= mLineWidth;
		}
	}

	private float GetStringWidth(String text) {
		// Starts from 15 and adds the rounded-up width of each character, measured alone. Widths
		// 10.2 and 7.5 give 15 + 11 + 8 = 34, and "" gives 15.
		float width_ch = 0;
		paint.setTextSize(mFontSize);
		float[] widths = new float[1];
		width_ch = width_ch + 15;
		for (int j = 0; j < text.length(); j++) {
			String temp = text.substring(j, j + 1);
			paint.getTextWidths(temp, widths);
			width_ch = width_ch + (float) Math.ceil(widths[0]);

		}

		return width_ch;
	}

	private void GetTextInfo() {
		int i = 0;
		int j = 0;
		TextLength = text.length();
		if (mFont != null) {
			paint.setTypeface(mFont);
		}
		paint.setTextSize(mFontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		display_text.clear();
		if (mLineWidth==0) {
			// Computed on the first call after a font size change, as 90% of descent minus top.
			// With top -30 and descent 8, it gives (int) (38 * 0.9) = 34.
			mLineWidth = (int) (Math.ceil(fm.descent - fm.top) * 0.9);
		}
		mRealLine = 0;
		// 每个字的间距
		float width_ch = 0;
		// 如果只需显示一列。则不需要判断多余的字
		if (GetStringWidth(text)<mTextHeight-15) {
			display_text.add(text);
			return;
		}
		while (i < TextLength) {
			// 先递增添加字符，画一列
			for (j = i; j < TextLength; j++) {
				width_ch =GetStringWidth(text.substring(i, j + 1));
				// 如过字数大于列的长度，则停止这一列，开始下一列
				if (width_ch > (mTextHeight - 15)) {
					boolean break_line = false;
					String temp_line = "";
					// Looks back from j for a break character at k − 1 and ends the column right
					// after it. For "ab cd" overflowing at 'd' (j = 4), index 3 is checked first,
					// then the space at 2, so the column is "ab " and the next one starts at 3.
					for (int k = j; k > i; k--) {
						char[] ch1 = text.substring(k - 1, k).toCharArray();
						// 字符为空格换行，结束循环
						if (text.substring(k - 1, k).equals(" ")
								|| text.substring(k - 1, k).equals("\uE263")) {
							break_line = true;
							temp_line = text.substring(i, k);
							i = k;
							break;
						}
						// 字符是蒙古文字符，结束循环
						if ((ch1[0] < 0xE264 || ch1[0] > 0xE34F) && ch1[0] >= 0x1800 && ch1[0] <= 0x18FF) {
							break_line = true;
							temp_line = text.substring(i, k);
							i = k;
							break;
						}
						if (break_line) {
							break;
						}
					}
					// With no break character found, the column ends right before the overflowing
					// character j, or holds character i alone when that one overflows.
					if (!break_line) {
						temp_line = text.substring(i, Math.max(j, i + 1));
						i = Math.max(j, i + 1);
					}
					display_text.add(temp_line);
					mRealLine++;
					// Leaves the j loop with j < TextLength, so the block below is skipped and the
					// while loop starts the next column at the new i.
					break;
				}

			}

			// j reaches the end only when the rest fits, and that rest becomes the last column.
			if (j >= TextLength) {
				display_text.add(text.substring(i, j));
				mRealLine++;
				i = j;
			}
		}
			// For example, 3 columns with mLineWidth 34 and size 25 give 102 + 25/3 = 110.
			mTextWidth = mLineWidth * mRealLine + (int) mFontSize/3;
	
	}
	/**
	 * Puts the whole text in one column with no length check.
	 */
	private void GetSingleLine() {
		TextLength = text.length();
		if (mFont != null) {
			paint.setTypeface(mFont);
		}
		paint.setTextSize(mFontSize);
		paint.getFontMetrics();
		display_text.clear();
		display_text.add(text);
	}
	// 之前分行的代码
	private void GetTextInfo_old() {
		int i = 0;
		int j = 0;
		TextLength = text.length();
		if (mFont != null) {
			paint.setTypeface(mFont);
		}
		paint.setTextSize(mFontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		display_text.clear();
		if (mLineWidth==0) {
			mLineWidth = (int) (Math.ceil(fm.descent - fm.top) * 0.9);
		}
		mRealLine = 0;
		
		while (i < TextLength) {
			// 先递增添加字符，画一列
			for (j = i; j < TextLength; j++) {
				float width_ch = GetStringWidth(text.substring(i, j + 1));
				// 如过字数大于列的长度，则停止这一列，开始下一列
				if (width_ch > (mTextHeight - 15)) {
					boolean break_line = false;
					String temp_line = "";

					for (int k = j; k > i; k--) {
						char[] ch1 = text.substring(k - 1, k).toCharArray();
						// 字符为空格换行，结束循环
						if (text.substring(k - 1, k).equals(" ")
								|| text.substring(k - 1, k).equals("\uE263")) {
							break_line = true;
							temp_line = text.substring(i, k);
							i = k;
							break;
						}
						// 字符是蒙古文字符，结束循环
						if ((ch1[0] < 0xE264 || ch1[0] > 0xE34F) && ch1[0] >= 0x1800 && ch1[0] <= 0x18FF) {
							break_line = true;
							temp_line = text.substring(i, k);
							i = k;
							break;

						}
						if (break_line) {
							break;
						}

					}
					if (!break_line) {
						temp_line = text.substring(i, Math.max(j, i + 1));
						i = Math.max(j, i + 1);
					}
					display_text.add(temp_line);
					mRealLine++;
					break;
				}

			}

			if (j >= TextLength) {
				display_text.add(text.substring(i, j));
				mRealLine++;
				i = j;
			}
		}
			mTextWidth = mLineWidth * mRealLine + (int) mFontSize/3;
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both measures store their results in mTextHeight and mTextWidth, and the split reads
		// those during draw.
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	/**
	 * 
	 * Determines the height of this view
	 * 
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		final int specSize = View.MeasureSpec.getSize(measureSpec);
		mAscent = (int) paint.ascent();
		if (specMode == View.MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// Measure the text along its column, which the split keeps whole while
			// GetStringWidth(text) < mTextHeight - 15
			result = (int) GetStringWidth(text) + 16 + getPaddingLeft()
					+ getPaddingRight();

			if (specMode == View.MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		// Replaces the attribute value and any setTextHeight value on every measure.
		this.mTextHeight = result;
		return result;
	}

	/**
	 *
	 * Determines the width of this view
	 *
	 * @param measureSpec
	 *                A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		final int specSize = View.MeasureSpec.getSize(measureSpec);

		if (specMode == View.MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// Measure the text across: one column, as the text is drawn turned
			paint.setTextSize(mFontSize);
			// The thickness of one column: ascent −23 and descent 6 give 29, plus the paddings.
			result = (int) (-paint.ascent() + paint.descent()) + getPaddingTop()
					+ getPaddingBottom();

			if (specMode == View.MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		// draw replaces this again whenever GetTextInfo splits the text into columns.
		this.mTextWidth = result;
		return result;
	}
}
