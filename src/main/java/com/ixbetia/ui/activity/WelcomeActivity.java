/*
 * Splash screen that shows the welcome image for three seconds, then closes itself through a
 * delayed runnable posted on a main-thread handler.
 */
package com.ixbetia.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.ixbetia.R;
import com.ixbetia.util.SysApplication;

public class WelcomeActivity extends BaseActivity {

    private static final int DELAYMILLIS = 3 * 1000;
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        findViewById(R.id.fullImg).setBackgroundResource(R.drawable.welcome_0);
        SysApplication.getInstance().addActivity(this);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goHome();
            }
        }, DELAYMILLIS);
    }

    private void goHome() {
        finish();
    }
}
