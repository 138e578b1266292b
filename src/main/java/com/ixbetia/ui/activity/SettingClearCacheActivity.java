/*
 * Shows a small confirmation window for clearing the external image cache, shifted 200 pixels
 * along y. On OK it measures the cache, deletes the files in the cache directory, shows a toast
 * and sets a result code for the caller before finishing; on cancel it finishes without setting a
 * result. fileSize reads the cache directory and rounds its size to two decimals.
 */
package com.ixbetia.ui.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixbetia.R;
import com.ixbetia.config.Define;
import com.ixbetia.service.FileUtil;
import com.ixbetia.util.FileSizeUtil;
import com.ixbetia.util.ImageUtil;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.SysApplication;
import com.ixbetia.widget.TextViewVertical;

import java.math.BigDecimal;

/**
 * @classDescription:清除缓存弹出框
 */
public class SettingClearCacheActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout okLayout,cancelLayout;
	private TextViewVertical clear_ok, clear_cancel, text_judge;
	private String cachePath = null;
	int color;
	private Typeface mFont;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be requested before setContentView; here it also precedes super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// White background applied to the tapped button's layout on click.
		color = Color.WHITE;
		setContentView(R.layout.activity_judge_dialog);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Moves the window 200 pixels along y from the position its gravity gives it.
		lp.y = 200;
		getWindow().setAttributes(lp);

		mFont = MongolFont.getmongolFont(getBaseContext());
		initView();
	}

	private void initView() {
		okLayout = (RelativeLayout) findViewById(R.id.r1);
		cancelLayout = (RelativeLayout) findViewById(R.id.r2);
		
		clear_ok = (TextViewVertical) findViewById(R.id.dialog_ok);
		clear_cancel = (TextViewVertical) findViewById(R.id.dialog_cancle);
		clear_ok.setFont(mFont);
		clear_cancel.setFont(mFont);
		clear_ok.setText(getString(R.string.app_ok));
		clear_cancel.setText(getString(R.string.app_cancel));
		clear_ok.setOnClickListener(this);
		clear_cancel.setOnClickListener(this);

		text_judge = (TextViewVertical) findViewById(R.id.dialog_judge);
		text_judge.setFont(mFont);
		text_judge.setText(getString(R.string.text_judge_clear));

		// Registers this activity with the SysApplication instance.
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		// The size is taken before any deletion, so the result reflects the cache as it was when
		// the button was tapped.
		double sizes = fileSize();
		cachePath = ImageUtil.getExternalCacheDir(this);
		switch (v.getId()) {
			case R.id.dialog_ok:
				okLayout.setBackgroundColor(color);

				FileUtil.deleteFilesByDirectory(cachePath);
				// A size of zero after rounding, for example 0.004 rounding to 0.00, gives
				// INTENT_ONRESULT_BACK_SUCCESS; any larger size gives
				// INTENT_ONRESULT_BACK_FAILURE, while both branches show the same toast.
				if (0.0 >= sizes) {
					showShortToast(R.string.wipe_cache);
					setResult(Define.INTENT_ONRESULT_BACK_SUCCESS);
				} else {
					showShortToast(R.string.wipe_cache);
					setResult(Define.INTENT_ONRESULT_BACK_FAILURE);
				}

				finish();
				break;
			case R.id.dialog_cancle:
				cancelLayout.setBackgroundColor(color);
				// Finishes without setResult, so the caller receives the default result,
				// RESULT_CANCELED.
				super.finish();
				break;

			default:
				break;
		}
	}

	/**
	 * 得到缓存的大小
	 */
	private double fileSize() {
		// Also stores the path in cachePath as a side effect.
		cachePath = ImageUtil.getExternalCacheDir(this);
		double sizes = FileSizeUtil.getFileOrFilesSize(cachePath, 3);
		BigDecimal bigData = new BigDecimal(sizes);
		// Rounds half up to two decimals, for example 2.3456 becomes 2.35; the BigDecimal is built
		// from the double's exact binary value.
		return bigData.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
