/*
 * Shows a small menu window with a single exit entry drawn in the Mongolian font. Tapping the
 * entry stops playback if something is playing, then closes the app through SysApplication; the
 * back and menu keys just close the menu.
 */
package com.ixbetia.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixbetia.R;
import com.ixbetia.service.PlayEvent;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.SysApplication;
import com.ixbetia.widget.TextViewVertical;

public class MeniuDialog extends BaseActivity {

    private TextViewVertical exitApp;
    private Typeface mFont;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE); //除去标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_meniu);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Window x and y are pixel offsets from the window's gravity position, so the menu appears
        // 500 lower and 200 further left than it otherwise would.
        lp.y=500;
        lp.x=-200;//自定义x,y坐标
        getWindow().setAttributes(lp);

        mFont = MongolFont.getmongolFont(getBaseContext());
        exitApp = (TextViewVertical) findViewById(R.id.exit_app);
        exitApp.setFont(mFont);
        exitApp.setText(getString(R.string.meniu_text_exit));//退出
        exitApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Playback is stopped and user_logflag reset only when something is playing, and
				// SysApplication.exit runs in every case.
				if (getPlayEvent().isPlaying()) {
					getPlayEvent().stop();
					MusicApplication.sp.edit().putString("user_logflag", "0").commit();
				}
				SysApplication.getInstance().exit(MeniuDialog.this);
			}
		});
        
    }

	public static PlayEvent getPlayEvent() {
		return MusicApplication.getInstance().getPlayEventInterface();

	}
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both back and menu keys close the menu, and the event is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}else if (keyCode == KeyEvent.KEYCODE_MENU) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
