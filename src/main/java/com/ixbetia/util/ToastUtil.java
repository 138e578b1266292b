/*
 * Shows app messages in one reused Toast whose view is a custom layout holding a VerticalTextView.
 * The constructor inflates that layout once, sets its background alpha to 200 of 255, and anchors
 * the toast to the right edge, 20 pixels in. Each show call replaces the text and duration on that
 * same Toast and view.
 */
package com.ixbetia.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ixbetia.R;
import com.ixbetia.widget.VerticalTextView;

public class ToastUtil {
	private Context mContext;
	private VerticalTextView tvtext;
	private Toast toast;

	public ToastUtil(Context context) {
		mContext = context;
		initToast();
	}

	private void initToast() {
		View layout = LayoutInflater.from(mContext).inflate(
				R.layout.custom_toast, null);
		layout.getBackground().setAlpha(200);
		tvtext = (VerticalTextView) layout.findViewById(R.id.tvv_toast);
		toast = new Toast(mContext);
		toast.setGravity(Gravity.RIGHT, 20, 0);
		toast.setView(layout);
	}

	public void showShortToast(String text) {
		tvtext.setText(text);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public void showLongToast(String text) {
		tvtext.setText(text);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	public void showShortToast(int resId) {
		showShortToast(mContext.getResources().getString(resId));
	}
}
