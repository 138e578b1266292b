/*
 * Shows the app's main screen: it launches the welcome screen, builds the main layout with a
 * ContentFragment and the mini player bar, and starts the app update checks. It binds to
 * BackgroundDownloadService and keeps the resulting binder in a static field. A double back press
 * sends the user to the home screen instead of finishing. When the activity is destroyed, it
 * unbinds the service and, if nothing is playing, stops the player.
 */
package com.ixbetia.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.ixbetia.R;
import com.ixbetia.service.BackgroundDownloadService;
import com.ixbetia.service.PlayEvent;
import com.ixbetia.ui.fragment.ContentFragment;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.SysApplication;
import com.ixbetia.util.UpDateApp;
import com.ixbetia.util.UpdateManager;
import com.ixbetia.widget.MiniPlayrBar;

public class MainActivity extends BasePlayerActivity {
    private long mExitTime;

     private ServiceConnection connection;
    /**
     * Set only in onServiceConnected, so it stays null until the asynchronous bind started in
     * onCreate delivers the binder.
     */
    public static BackgroundDownloadService.BackgroundDownloadBinder binder;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //调用启动页面
        Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
        // The welcome screen is started first and covers this activity while the rest of onCreate
        // still builds the main layout underneath.
        startActivity(intent);



        setContentView(R.layout.activity_main);
        //检查版本更新
        UpdateManager updateManager = new UpdateManager(this);
        UpDateApp upDateApp=new UpDateApp(this);
		MusicApplication.updateFlag = false;

        String osRelease= android.os.Build.VERSION.RELEASE;
        // 取主版本号（如 "10.0" 中的 10）
        if(Integer.parseInt(osRelease.split("\\.")[0])<5){
            upDateApp.upAppdate();
        }

        updateManager.checkUpdate();

        // 启动后台下载服务
        connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                binder = (BackgroundDownloadService.BackgroundDownloadBinder) service;

            }
        };

        // 腾讯统计分析，自定义事件
        StatConfig.setDebugEnable(true);
        //普通自定义事件
        StatService.trackCustomEvent(this, "onCreate", "");

        Intent myIntent = new Intent(this, BackgroundDownloadService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the matching unbindService
        // call is in onDestroy.
        bindService(myIntent, connection, Context.BIND_AUTO_CREATE);

        // On recreation the fragment manager restores the existing ContentFragment, so adding one
        // only when there is no saved state avoids a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new ContentFragment()).commit();
        }
        initView();
    }

   private void initView(){
	    miniPlayrBar = 
	    		(MiniPlayrBar)findViewById(R.id.miniPlay);
        miniPlayrBar.getBackground().setAlpha(getResources().getInteger(R.integer.title_alpha));
       SysApplication.getInstance().addActivity(this);//顺带加在这里
    }
	 @Override
		protected void onResume() {
			super.onResume();
			 StatService.onResume(this);
		}

		@Override
		protected void onPause() {
			super.onPause(); 
			  StatService.onPause(this);
		}
   
	public static PlayEvent getPlayEvent() {
		return MusicApplication.getInstance().getPlayEventInterface();

	}




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A first press, or one more than 800 ms after the last, only shows the toast and
            // records the time. For example, presses at 1000 ms and 1500 ms are 500 ms apart, so
            // the second one opens the home screen.
            if ((System.currentTimeMillis() - mExitTime) > 800) {
                showShortToast(getString(R.string.exit));
                mExitTime = System.currentTimeMillis();
            } else {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.addCategory(Intent.CATEGORY_HOME);
                // The activity is not finished here, so the bound service and playback keep
                // running behind the home screen.
                startActivity(i);

            }
            // Consuming every back press keeps the default finish from running.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
    	// Stopping and clearing user_logflag happen only when nothing is playing; while playing,
    	// both are skipped. The download service is unbound either way.
    	if (!getPlayEvent().isPlaying()) {
			getPlayEvent().stop();
			MusicApplication.sp.edit().putString("user_logflag", "0").commit();
		}
    	unbindService(connection);
    	super.onDestroy();
    }
}
