/*
 * Builds the whole dialog view in code rather than from a layout file: a horizontal, rounded,
 * translucent box holding a coloured square and a VerticalTextView. The constructor builds the
 * views and prepares the flip animation. onStart attaches the animation to the square and onStop
 * clears it, so the square only animates while the dialog is shown. The text comes from a string
 * resource and can be replaced later with setText.
 */
package com.ixbetia.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

/**
 * Loading dialog: a square that keeps flipping over beside an upright text. Built with a
 * Service context it shows as an overlay window, as there is no activity window to attach to.
 */
public class FlippingLoadingDialog extends Dialog {

	private View mFlipView;
	private VerticalTextView mText;
	private Animation mFlipAnimation;

	public FlippingLoadingDialog(Context context, int textRes) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);

		// Sizes are in dp, converted to pixels. At density 2.0 the padding is 32 px and the square
		// 72 px.
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (16 * density);
		int size = (int) (36 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		// ARGB colour: black with alpha 0xcc (204 of 255, about 80% opaque).
		background.setColor(0xcc000000);
		background.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(background);

		mFlipView = new View(context);
		GradientDrawable square = new GradientDrawable();
		square.setColor(Color.parseColor("#23b5bc"));
		square.setCornerRadius(4 * density);
		mFlipView.setBackgroundDrawable(square);
		layout.addView(mFlipView, new LinearLayout.LayoutParams(size, size));

		mText = new VerticalTextView(context);
		mText.setTextColor(Color.WHITE);
		mText.setTextSize(16);
		mText.setText(textRes);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = padding / 2;
		layout.addView(mText, textParams);

		setContentView(layout);

		// 翻转动画：横向缩放到镜像再回来
		mFlipAnimation = new ScaleAnimation(1f, -1f, 1f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// Each pass lasts 500 ms. REVERSE with INFINITE plays it forward, then backward, without
		// end, so one full flip and return takes 1000 ms.
		mFlipAnimation.setDuration(500);
		mFlipAnimation.setRepeatMode(Animation.REVERSE);
		mFlipAnimation.setRepeatCount(Animation.INFINITE);
		mFlipAnimation.setInterpolator(new LinearInterpolator());

		Window window = getWindow();
		// A transparent window background, so only the rounded box shows and not the dialog's
		// default frame.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Any non-Activity context takes this path, an application context as well as a Service.
		if (!(context instanceof Activity)) {
			// 服务中没有activity窗口，以悬浮窗显示
			window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
	}

	/**
	 * Replaces the text that was set from the resource id in the constructor.
	 */
	public void setText(String text) {
		mText.setText(text);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The animation starts each time the dialog is shown again, because onStop clears it.
		mFlipView.startAnimation(mFlipAnimation);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mFlipView.clearAnimation();
	}
}
