/*
 * Draws a TextView's laid-out text turned a quarter turn clockwise, so lines run down the view and
 * later lines sit further left. onMeasure lets TextView measure with the width and height limits
 * exchanged, then swaps the results back. onDraw then paints the Layout on the turned canvas.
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

public class DetailText extends TextView {

	/**
	 * Loaded from assets by the first instance constructed, then shared by all instances.
	 */
	private static Typeface typeface;

	public DetailText(Context context) {
		super(context);

		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"Menksoft2012.ttf");
		}

		this.setTypeface(typeface);

	}

	@SuppressLint("NewApi")
	public DetailText(Context context, AttributeSet atrs) {
		super(context, atrs);

		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"Menksoft2012.ttf");
		}

		this.setTypeface(typeface);

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint p = getPaint();
		p.setColor(getResources().getColor(R.color.list_title));
		p.drawableState = getDrawableState();

		canvas.save();
		// Moving the origin to the right edge first keeps the text inside the view once rotate(90)
		// turns layout y into the leftward direction, mapping layout (x, y) to screen (width - y,
		// x).
		canvas.translate(getWidth(), 0);
		canvas.rotate(90);
		Matrix effect_matrix = new Matrix();
		float sx = 1;
		float sy = 1;
		float px = 0;
		float py = 0;
		effect_matrix.preScale(sx, sy, px, py);
		canvas.concat(effect_matrix);
		this.getLayout().draw(canvas);
		canvas.restore();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}
}
