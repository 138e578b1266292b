/*
 * Shows a TextView's text turned a quarter turn clockwise, loading one asset font into a static
 * field that every instance then reuses. onMeasure measures the normal layout with width and
 * height swapped, and onDraw paints that layout rotated into the swapped bounds.
 */
package com.ixbetia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class VerticalTextView extends TextView {

    protected static Typeface typeface;
    public VerticalTextView(Context context) {
        super(context);
        if (typeface==null)
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Menksoft2012.ttf");
        setTypeface(typeface);
    }

    @SuppressLint("NewApi")
    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (typeface==null)
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Menksoft2012.ttf");
        setTypeface(typeface);
    }

    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
    	int width = this.getWidth();
    	   
    	// Moving the origin to the right edge before rotating by 90 degrees puts the layout's
    	// first line against the right side, running top to bottom.
    	canvas.save();                          
        canvas.translate(this.getWidth(), 0);
        canvas.rotate(90);
        Matrix matrix = new Matrix();
        matrix.preScale(1,1,0,width/2);
        canvas.concat(matrix);
        if ( this.getLayout() != null )              
        	this.getLayout().draw(canvas);
        canvas.restore();
    }
    @Override
	public void setTextColor(int color) {

		final TextPaint textPaint = getPaint();
        textPaint.setColor(color);
        textPaint.drawableState = getDrawableState();
	}
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {               
    	// 宽高互换测量，适应旋转后的显示
    	super.onMeasure(heightMeasureSpec, widthMeasureSpec);
    	// The layout's measured width, its extent along the lines, becomes the view's height, and
    	// its height becomes the width.
    	setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());             
	}

}
