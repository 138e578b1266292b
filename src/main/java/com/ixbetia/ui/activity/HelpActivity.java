/*
 * Shows a static help layout whose back image closes the screen, then registers the screen with
 * SysApplication once its view is set up.
 */
package com.ixbetia.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixbetia.R;
import com.ixbetia.util.SysApplication;

/**
 * 关键字搜索的帮助页面
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() returns to whichever screen started this one; nothing is passed back.
				finish();
			}
		});
		SysApplication.getInstance().addActivity(this);
	}
}
