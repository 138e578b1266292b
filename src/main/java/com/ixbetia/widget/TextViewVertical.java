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

/**
 * Draws text turned 90 degrees for vertical script. Text is wrapped by summing per-character
 * widths against mTextHeight, and each line is drawn one mLineWidth further right.
 */
public class TextViewVertical extends TextView{
	public static final int LAYOUT_CHANGED  = 0x1;
	private int mTextWidth=0;//定义TextView的宽度
	private int mTextHeight=0;//定义TextView的高度
	private float mFontSize = 25 ;//定义文字大小
	private int mTextColor = 0;//定义文字颜色
	private Typeface mFont;//定义字体
	private int mPaddingLeft = 0;//定义左填充
	private int mPaddingTop = 0;//定义顶部填充
	private int mAscent;//文本上测高度
	private int mRealLine = 0;//真实文本行数
	private int mLineWidth = 0; //行间距
	private int TextLength = 0; //文本长度（字符数量）
	private ArrayList<String> display_text;//存放文本
	private Paint paint;//画笔类型
	private String text = "";//文本内容
	private float mTextPosx = 0;//文本绘图起点x
	private float mTextPosy = 0;//文本绘图起点y
	public int singlevalue = 1;//文本为单行还是多行1为多行2为单行

	public TextViewVertical(Context context) {
		super(context);
		paint = new Paint();
		paint.setAntiAlias(true);   //抗锯齿
		display_text = new ArrayList<String>();
		init();
	}
	public TextViewVertical(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.TextViewVertical );
		paint = new Paint();
		paint.setAntiAlias(true);   //抗锯齿
		display_text = new ArrayList<String>();
		mTextColor = a.getColor(0,0x0);         //获取文本颜色
		mPaddingLeft = (int) a.getDimension(2,10);       //获取左填充
		mPaddingTop = (int) a.getDimension(3,5);    //获取顶部填充
		// The cast drops fractional pixels, so a 23.6px size becomes 23.
		mFontSize = (int) a.getDimension(1,23);//获取文本大小
		mTextHeight = a.getDimensionPixelSize(4, 1000); //获取TextView的高度
		mTextWidth = a.getDimensionPixelSize(5, 20); //获取TextView的宽度
		a.recycle();
		init();
	}
	public TextViewVertical(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		paint.setAntiAlias(true);   //抗锯齿
		display_text = new ArrayList<String>();
		init();
	}
	private void init() {
		receive_touch = false;
		setMinimumHeight(300);
		setMinimumWidth(20);
		paint.setColor(mTextColor);

		// Left and top are swapped on purpose. After the 90 degree turn, draw() uses the left slot
		// as the on-screen top offset and the top slot as the on-screen left offset.
		setPadding(mPaddingTop, mPaddingLeft, 0, 0);//设置padding
		paint.setTypeface(mFont);           //设置字体

		invalidate();
	}
	public void setPaddingLeft(int pl){
		// The value goes into the top slot, which draw() uses as the horizontal offset after
		// rotation.
		this.setPadding(getPaddingLeft(), pl, getPaddingBottom(), getPaddingRight());
	}
	public void setPaddingTop(int pt){
		// The value goes into the left slot, which draw() uses as the vertical offset after
		// rotation.
		this.setPadding(pt, getPaddingTop(), getPaddingBottom(), getPaddingRight());
	}
	public final void setFont(Typeface Font) {
		mFont = Font;
		paint.setTypeface(mFont);
		this.requestLayout();
		this.invalidate();
	}
	@Override
	public final void setTextColor(int color) {
		mTextColor = color;
		this.requestLayout();
		this.invalidate();
	}

	private boolean receive_touch;
	public final void setTouch(boolean value){
		receive_touch = value;
	}
	@Override
	public final void setTextSize(float size) {
		if (size != paint.getTextSize()) {
			mFontSize = size;
			mLineWidth = 0;
		}
		GetTextInfo();
		this.requestLayout();
		this.invalidate();
	}
	public final void setSingleLine(String s) {
		// Mode 2 makes draw() skip wrapping and put the whole trimmed text on one line.
		singlevalue = 2;
		if (s == null) {
			s = "";
		}
		text = s.trim();
		this.requestLayout();
		this.invalidate();
	}
	public final void setText(String s) {
		singlevalue = 1;
		if (s == null) {
			s = "";
		}
		text = s.trim();
		this.requestLayout();
		this.invalidate();
	}

	public int getTextWidth() {
		return mTextWidth;		//获取文字的绘制宽度，包括padding边距
	}
	public void setTextWidth(int width) {
		mTextWidth = width;		//设置文字的绘制宽度，包括padding边距
		// Re-wrap only once a height is known, since the wrap limit is mTextHeight - 15.
		if(mTextHeight > 0){
			GetTextInfo();
		}
	}
	public void setTextHeight(int Height) {
		mTextHeight = Height;		//设置文字的绘制高度，包括padding边距
	}
	public void setHandler(Handler handler){
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// The turn is about the origin, so canvas x runs down the view and negative canvas y runs
		// right.
		canvas.rotate(90);
		draw(canvas,text);
	}
	private void draw(Canvas canvas,String thetext) {
		mTextPosy = -mFontSize/3;
		mTextPosx = 0;
		if (mFont != null) {
			paint.setTypeface(mFont);           //设置字体
		}
		paint.setTextSize(mFontSize);       //设置文本大小
		// A color of 0 (fully transparent) counts as unset and draws black.
		if (mTextColor==0) {
			paint.setColor(Color.BLACK);//设置文本颜色为黑色
		}else {
			paint.setColor(mTextColor);     //设置文本颜色
		}
		// Wrapping is recomputed on every draw, so text changes need no separate layout pass.
		if (1 == singlevalue) {
			GetTextInfo(); //取文本信息
		}else {
			GetSingleLine();
		}
		int lineCount = display_text.size();
		int x = getPaddingLeft();
		// y starts negative because negative canvas y lands inside the view after the turn. Each
		// later line goes further negative, which moves it right.
		int y = -getPaddingTop();
		for (int j = 0; j < lineCount; j++) {
			canvas.drawText(display_text.get(j),
					x, y , paint);	//绘制文字
			y -= mLineWidth;//下一行
		}
	}

	/**
	 * Starts at 15 and adds the ceiling of each character measured alone, so pairs are not kerned.
	 * For widths 10.2, 10.0 and 9.5 the result is 15+11+10+10=46.
	 */
	private float GetStringWidth(String newstring){     //计算文本宽度
		paint.setTextSize(mFontSize);
		int re_len = newstring.length();    //文本长度
		String temp;
		float width = 15.0f;				//初始宽度增加字间隔
		float width_ch = 0.0f;				//每个字符的宽度
		float[] widths = new float[1];       //每个字符的宽度
		for(int j=0;j<re_len;j++){              //计算文本宽度
			temp = newstring.substring(j, j+1);
			paint.getTextWidths(temp, widths);
			width_ch = (float) Math.ceil(widths[0]);
			width += width_ch;
		}
		return width;
	}
	private void GetTextInfo() {       //取文本信息
		TextLength = text.length();

		if (mFont != null) {
			paint.setTypeface(mFont);           //设置字体
		}
		paint.setTextSize(mFontSize);       //设置文本大小
		String temp_line;
		float width_ch = 0;	            //每个字符的宽度
		Paint.FontMetrics fm = paint.getFontMetrics();
		int i = 0;// 文本行开头字的位置
		display_text.clear();
		// Line spacing is set from the font size on the first split after a size change. If
		// descent-top is 30.4, it becomes ceil 31 * 0.9 = 27.
		if (0 == mLineWidth) {
			mLineWidth = (int) (Math.ceil(fm.descent
					- fm.top) * 0.9);		//依文本大小设置行间距
		}
		char[] ch1;
		mRealLine = 0;

		// Short text becomes a single line without touching mRealLine or mTextWidth. With the 15
		// on both sides, it fits when the character sum is under mTextHeight - 30.
		if (GetStringWidth(text) < (mTextHeight-15)) {
			display_text.add(text);
			return;
		}
		while (i<TextLength) {
			int j = i;// 从文本第一个字开始
			// Grow the candidate line one character at a time until it overflows.
			for (; j < TextLength; j++) {
				width_ch = GetStringWidth(text.substring(i, j+1));
				if (width_ch > (mTextHeight-15)) {
					int k=0;
					boolean break_line = false;
					// Scan back for a break point: a space, private-use U+E263, or any character
					// in 0x1800–0x18FF, which holds the Unicode Mongolian block. The break
					// character stays at the end of the line.
					for (k = j; k > i; k--) {
						ch1 = text.substring(k - 1, k).toCharArray();
						if(text.substring(k - 1, k).equals(" ")//判断是否是空格或者是自定义的回车换行，英文旋转后为竖版
								||text.substring(k - 1, k).equals("\ue263")
								||(!(ch1[0] >= 0xe264 && ch1[0] <= 0xe34f)
								&& ch1[0] >= 0x1800 && ch1[0] <= 0x18ff)
								){
							break_line = true;
							break;
						}
					}
					if (break_line) {
						temp_line = text.substring(i, k);
						i = k;
					} else {
						// With no break point, cut just before the overflowing character so it
						// starts the next line; a first character that alone overflows takes the
						// line by itself, so the split always moves on.
						temp_line = text.substring(i, Math.max(j, i + 1));
						i = Math.max(j, i + 1);
					}
					display_text.add(temp_line);
					mRealLine++;
					break;
				}
			}
			// The inner loop reached the end without overflow, so the rest is the last line.
			if(j == TextLength){
				temp_line = text.substring(i, j);
				display_text.add(temp_line);
				mRealLine++;
				i = j;
			}
		}
		// For 3 lines at spacing 27 and size 24, this gives 81+8=89.
		mTextWidth  = mLineWidth*mRealLine+(int)mFontSize/3;//根据实际行数重新设置TextView宽度
	}
	/**
	 * No wrapping here, and mLineWidth and mTextWidth are left unchanged.
	 */
	private void GetSingleLine(){
		TextLength = text.length();
		if (mFont != null) {
			paint.setTypeface(mFont);           //设置字体
		}
		paint.setTextSize(mFontSize);       //设置文本大小
		paint.getFontMetrics();
		display_text.clear();
		display_text.add(text);
	}

	private void GetTextInfo_old() {       //取文本信息
		TextLength = text.length();

		if (mFont != null) {
			paint.setTypeface(mFont);           //设置字体
		}
		paint.setTextSize(mFontSize);       //设置文本大小
		String temp_line;
		float width_ch = 0;	            //每个字符的宽度
		Paint.FontMetrics fm = paint.getFontMetrics();
		int i = 0;// 文本行开头字的位置
		display_text.clear();
		if (0 == mLineWidth) {
			mLineWidth = (int) (Math.ceil(fm.descent
					- fm.top) * 0.9);		//依文本大小设置行间距
		}
		char[] ch1;
		mRealLine = 0;

		while (i<TextLength) {

			int j = i;// 从文本第一个字开始
			for (; j < TextLength; j++) {
				width_ch = GetStringWidth(text.substring(i, j+1));
				if (width_ch > (mTextHeight-15)) {
					int k=0;
					boolean break_line = false;
					for (k = j; k > i; k--) {
						ch1 = text.substring(k - 1, k).toCharArray();
						if(text.substring(k - 1, k).equals(" ")//判断是否是空格或者是自定义的回车换行，英文旋转后为竖版
								||text.substring(k - 1, k).equals("\ue263")
								||(!(ch1[0] >= 0xe264 && ch1[0] <= 0xe34f)
								&& ch1[0] >= 0x1800 && ch1[0] <= 0x18ff)
								){
							break_line = true;
							break;
						}
					}
					if (break_line) {
						temp_line = text.substring(i, k);
						i = k;
					} else {
						temp_line = text.substring(i, Math.max(j, i + 1));
						i = Math.max(j, i + 1);
					}
					display_text.add(temp_line);
					mRealLine++;
					break;
				}
			}
			if(j == TextLength){
				temp_line = text.substring(i, j);
				display_text.add(temp_line);
				mRealLine++;
				i = j;
			}
		}
		mTextWidth = mLineWidth* mRealLine+(int)mFontSize/3;//根据实际行数重新设置TextView宽度
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {     //定义测绘
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	private int measureHeight(int measureSpec) {        //测绘高度
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// Unless fixed by the spec, height is the text's length; it becomes the wrap limit for
		// GetTextInfo.
		mAscent = (int) paint.ascent();

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// Measure the text along its column, which the split keeps whole while
			// GetStringWidth(text) < mTextHeight - 15
			result = (int) GetStringWidth(text) + 16 + getPaddingLeft()
					+ getPaddingRight();
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, specSize);
			}
		}
		mTextHeight = result;
		return result;
	}

	private int measureWidth(int measureSpec) {     //测绘宽度
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// Measure the text across: one column, as the text is drawn turned
			paint.setTextSize(mFontSize);
			result = (int) (-paint.ascent() + paint.descent()) + getPaddingTop()
					+ getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, specSize);
			}
		}
		// Overwritten again by GetTextInfo when text wraps.
		mTextWidth = result;
		return result;
	}
}
