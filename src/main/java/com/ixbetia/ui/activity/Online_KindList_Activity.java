/*
 * Reads the list parameters from the starting intent, tints the mini player bar, and adds one
 * OMLFragment built from those parameters to the container, so the fragment rather than this
 * screen fills the page.
 */
package com.ixbetia.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ixbetia.R;
import com.ixbetia.ui.fragment.OMLFragment;
import com.ixbetia.util.SysApplication;
import com.ixbetia.widget.MiniPlayrBar;

/**
 * 分类列表：按 "from"（1歌曲 2歌手 3专辑 4视频）、"selectid"、"title" 承载对应的 OMLFragment
 */
public class Online_KindList_Activity extends BasePlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_kindlist);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// Defaults apply when an extra is absent: type 1 and id 0, while a missing title stays
		// null and is passed on as null.
		int menuType = intent.getIntExtra("from", 1);
		int selectid = intent.getIntExtra("selectid", 0);

		miniPlayrBar = (MiniPlayrBar) findViewById(R.id.miniPlay);
		// The alpha comes from an integer resource and is read by Drawable.setAlpha on its 0 to
		// 255 scale.
		miniPlayrBar.getBackground().setAlpha(
				getResources().getInteger(R.integer.title_alpha));
		// After recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, OMLFragment.newInstance(menuType, title, selectid))
					.commit();
		}
		SysApplication.getInstance().addActivity(this);
	}
}
