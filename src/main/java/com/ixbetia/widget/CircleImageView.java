/*
 * Draws a picture clipped to an oval filling the view. onDraw first draws an oval bitmap in the
 * define color, then draws the picture stretched over it with MULTIPLY blending. setImageBitmap
 * only stores the bitmap for onDraw. When none is set, the singer drawable is decoded for that
 * draw.
 */
package com.ixbetia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ixbetia.R;

import java.io.InputStream;

/**
 * 描述：默认为圆形的系统控件ImageView,
 *      可以通过改变里面的xfermode的模式来达到其他形状的效果
 */
@SuppressLint("NewApi")
public class CircleImageView extends ImageView {

	private Paint paint;
	private Bitmap bitmap;
	private int width;
	private int height;
	private Rect bitmapRect;
	private PaintFlagsDrawFilter drawFilter;
	private PorterDuffXfermode xfermode;
	/**
	 * Built during onDraw and recycled at the end of it, so it is remade at the current size on
	 * every draw.
	 */
	private Bitmap mDstB = null ;

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		bitmapRect = new Rect();
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		// MULTIPLY multiplies source and destination alpha, so the result is transparent wherever
		// the oval is, and the picture inside is tinted by the define color.
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {   
			// A software layer makes the blend mode work against the oval already drawn into the
			// view's layer.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);   
        } 
	}

		
	@Override
	public void setImageBitmap(Bitmap bm) {
		// super is not called. The bitmap is kept for onDraw, which draws it in the circle.
		this.bitmap = bm;
		invalidate();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
	}
	private Bitmap makeDst(int w, int h) {
		// createBitmap rejects a width or height of 0, so this needs a laid-out view.
		Bitmap bm = Bitmap.createBitmap(w, h,
				Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bm);
				Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
				p.setColor(getResources().getColor(R.color.define));
				c.drawOval(new RectF(0, 0, w, h), p);//先画一个圆
				
				return bm;
				}
	@Override
	protected void onDraw(Canvas canvas) {

		width = getWidth();
		height = getHeight();
		// With no bitmap set, the default singer drawable is used for this draw.
		Bitmap shown = bitmap;
		if(shown==null){ 
			// 获得图片资源
			InputStream is = getContext().getResources().openRawResource(R.drawable.singer);// 将它存为一个流
			// 转换为 BitmapDrawable
			BitmapDrawable bmpDraw = new BitmapDrawable(is);
			// 得到bitmap
			shown = bmpDraw.getBitmap();
			}
				
		if(mDstB == null) {
			mDstB = makeDst(width, height);
		}

		bitmapRect.set(0, 0, width, height);
		canvas.save();
		canvas.setDrawFilter(drawFilter);

		canvas.drawBitmap(mDstB, 0, 0, paint);
		
		paint.setXfermode(xfermode);
		try {
			// A null source rect scales the whole bitmap to the view. Drawing a recycled bitmap
			// throws, which is only logged here.
			canvas.drawBitmap(shown, null, bitmapRect, paint);
		} catch (Exception e) {
			Log.d("图片绘制", "bitmap = " + paint);
		}
		paint.setXfermode(null);
		canvas.restore();
		// Only the default picture decoded for this draw is recycled; a bitmap passed to
		// setImageBitmap stays its caller's and is drawn again on the next draw.
		if(shown!=bitmap){
			shown.recycle();
		}
		if(mDstB!=null){
			mDstB.recycle();
			mDstB = null ;
		}
	}
}
