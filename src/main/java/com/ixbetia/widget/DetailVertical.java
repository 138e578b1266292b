/*
 * Shows a TextView's text transposed: the Layout is turned a quarter turn and mirrored, so lines
 * run top to bottom and each following line sits further right. The font is cached in a static
 * field shared across instances. Measurement exchanges the width and height limits, just as onDraw
 * exchanges the axes.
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

import com.ixbetia.R;

public class DetailVertical extends TextView{

	/**
	 * A cache of its own, apart from DetailText's, read from the fonts folder of the assets.
	 */
	private static Typeface typeface;

	public DetailVertical(Context context) {
		super(context);
		
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/Menksoft2012.ttf");
		}

		this.setTypeface(typeface);
		
		
	}

	@SuppressLint("NewApi") public DetailVertical(Context context, AttributeSet atrs) {
		super(context, atrs);
		
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/Menksoft2012.ttf");
		}

		this.setTypeface(typeface);
	
	}
	
	@SuppressLint("DrawAllocation") @Override  
	protected void onDraw(Canvas canvas) {  
		TextPaint p =this.getPaint();
		p.setColor(getResources().getColor(R.color.list_title) );
		p.drawableState=getDrawableState();         

	    int width = getWidth();   
	    canvas.save(); 
	    canvas.translate(getWidth(), 0);  
	    canvas.rotate(90);  
	    Matrix effect_matrix=new Matrix();  
	    float sx = 1;  
	    float sy = -1;  
	    float px = 0;  
	    // Flipping y about width / 2 after translate(width, 0) and rotate(90) maps a layout point
	    // (x, y) to screen (y, x), a pure transpose.
	    float py = width / 2;  
	    effect_matrix.preScale(sx,sy,px,py);    
	    canvas.concat(effect_matrix);  
	    this.getLayout().draw(canvas);         
	    canvas.restore(); 	   
	    
	}  
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)  
	{  
	    super.onMeasure(heightMeasureSpec,widthMeasureSpec);  
	    setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());  
	}  
}
