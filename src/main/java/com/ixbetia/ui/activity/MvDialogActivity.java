/*
 * Shows a small menu for one music video, offering play, click and share actions in vertical
 * Mongolian text. The video arrives as a serializable extra under "video". Playing checks the
 * network rule first and then opens MvPlayAct2, clicking records a click for the video id, and
 * sharing flags the share in MusicApplication before handing off to ShareManager. After any action
 * the menu closes.
 */
package com.ixbetia.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixbetia.R;
import com.ixbetia.model.VideoList;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.ShareManager;
import com.ixbetia.util.SysApplication;
import com.ixbetia.util.Utility;
import com.ixbetia.widget.TextViewVertical;

public class MvDialogActivity extends BaseActivity implements View.OnClickListener {


    private Typeface mFont;
    TextViewVertical mv_play;
    TextViewVertical mv_click;
    TextViewVertical mv_share;

    private VideoList mVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE); //除去标题栏
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A positive y moves the window down by 200 pixels from its gravity position.
        lp.y=200;
        getWindow().setAttributes(lp);
        setContentView(R.layout.activity_mv_dialog);
        mFont = MongolFont.getmongolFont(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
			// The caller passes the clip under the key "video"; onClick passes it on to MvPlayAct2
			// under "VideoList", the key that activity reads.
			mVideo = (VideoList) bundle.getSerializable("video");
		}
        initView();


    }

    public void initView(){
        mv_play=(TextViewVertical)findViewById(R.id.mv_play);

        mv_click=(TextViewVertical)findViewById(R.id.mv_click);
        mv_share = (TextViewVertical)findViewById(R.id.mv_share);
        mv_play.setFont(mFont);
        mv_click.setFont(mFont);
        mv_share.setFont(mFont);

        mv_play.setText(getString(R.string.mv_play));
        mv_click.setText(getString(R.string.mv_click));
        mv_share.setText(getString(R.string.mv_share));
        mv_play.setOnClickListener(this);
        mv_click.setOnClickListener(this);
        mv_share.setOnClickListener(this);
        SysApplication.getInstance().addActivity(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mv_play:
				// When the network check fails, the method returns before reaching finish, so the
				// menu stays open after the toast.
				if (!Utility.isNetworkAllowed(this)) {
					showLongToast(R.string.only_play_with_wifi);
					return;
				}
				Intent intent = new Intent();
				intent.setClass(this, MvPlayAct2.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("VideoList", mVideo);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.mv_click:
				Utility.addClickNum(mVideo.getId(), this);
				break;
			case R.id.mv_share:
				// The share flag is set on the application before sharing starts, so that code
				// running after the share can tell a video was shared.
				MusicApplication.getInstance().setIsShareMv(true);
				ShareManager.getInstance().shareMv(mVideo, this);
				break;

			default:
				break;
		}
		// Reached by the play, click, share and unknown-view paths, so each completed action
		// closes the menu.
		finish();
	}
    
}
