/*
 * Plays a music video in a VideoView. The stream URL comes from the VideoList extra under
 * "VideoList". Once the stream is prepared, playback starts by itself and the cover, play button,
 * spinner and rate labels are hidden; when the video ends, the screen closes. Horizontal drags
 * seek one second per scroll event and show the target time in an overlay, which a Handler hides
 * 500 ms after the finger lifts. Playback pauses in onPause, resumes in onResume and is stopped in
 * onDestroy.
 */
package com.ixbetia.ui.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixbetia.R;
import com.ixbetia.model.VideoList;
import com.ixbetia.util.SysApplication;

/**
 * Mv播放页面
 */
public class MvPlayAct2 extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, View.OnClickListener {
    private static final String TAG = MvPlayAct2.class.getSimpleName();
    private GestureDetector mGestureDetector;  //定义手势
    private String urlPath = "";
    String url;
    private Uri uri;
    private VideoList mVideo;
    private VideoView mVideoView;   //定义播放控件
    private ProgressBar pb;  //定义风火轮

    private LinearLayout mSpeedLayout;
    private TextView downloadRateView, loadRateView;//下载率，加载率
    private TextView mSpeedTextView;
    private ImageView mSpeedImageView;
    /**
     * Seek step in seconds of the latest horizontal scroll event: -1 back, 1 forward.
     */
    private int mSpeed = 0;
    /**
     * Target position in ms shown in the seek overlay, clamped to the range 0 to the duration.
     */
    private long mVideo_start_length = 0;


    private ImageView default_bg;
    private ImageView btn_play;

    /**
     * Position in ms that the first prepare seeks to; 0 means start from the beginning.
     */
    private int mCurrent;
    private boolean seekedToCurrent = false;
    /**
     * Set true by onPrepared, after which a tap on the play button no longer shows the spinner.
     */
    private Boolean isPrepared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video2);
        SysApplication.getInstance().addActivity(this);
        initView();
        Bundle bundle = getIntent().getExtras();
        // Without extras no URI is set, so nothing loads and the cover stays.
        if (bundle != null) {
			mVideo = (VideoList) bundle.getSerializable("VideoList");
			urlPath = mVideo.getUrl();
			startPlayingMV();
		}
    }

    /**
     * 初始化播放界面UI
     */
    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        btn_play = (ImageView) findViewById(R.id.btn_play);
        btn_play.setOnClickListener(this);
        default_bg = (ImageView) findViewById(R.id.default_bg);
        pb = (ProgressBar) findViewById(R.id.probar);
        downloadRateView = (TextView) findViewById(R.id.download_rate);
        loadRateView = (TextView) findViewById(R.id.load_rate);
        mSpeedLayout = (LinearLayout) findViewById(R.id.kuaijin);
        mSpeedTextView = (TextView) findViewById(R.id.jindu);
        mSpeedImageView = (ImageView) findViewById(R.id.rateImage);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(this);
        mGestureDetector = new GestureDetector(this, new MyGestureListener());

    }

    @SuppressLint("NewApi")
    private void startPlayingMV() {
        // A null or empty URL only shows a toast, leaving the cover and play button in place.
        urlPath = mVideo.getUrl();
        if (urlPath != null && !urlPath.equals("")) {
    		uri = Uri.parse(urlPath);
    		mVideoView.setVideoURI(uri);
    		// The MediaController gives the standard play, pause and seek bar controls over the
    		// VideoView.
    		mVideoView.setMediaController(new MediaController(this));
    		mVideoView.requestFocus();
		}else {
			showShortToast("播放路径为空");
		}
    }

    /*
     * 当网络流媒体准备好时调用
     * (non-Javadoc)
     * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts here without waiting for btn_play, and every loading indicator is hidden
        // at once.
        isPrepared = true;
        default_bg.setVisibility(View.GONE);
        btn_play.setVisibility(View.GONE);
        mVideoView.start();
        pb.setVisibility(View.GONE);
        downloadRateView.setVisibility(View.GONE);
        loadRateView.setVisibility(View.GONE);
        // Jump to mCurrent only on the first prepare and only when it is nonzero; seekedToCurrent keeps
        // later prepares from jumping back.
        if (!seekedToCurrent && mCurrent != 0) {
        	//从mCurrent位置开始播放
            mVideoView.seekTo(mCurrent);
            // After the seek, mCurrent holds the position the view reports.
            mCurrent = mVideoView.getCurrentPosition();
            seekedToCurrent = true;
        }
    }

    /*
     * 播放完自动销毁界面
     * (non-Javadoc)
     * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // The screen closes as soon as the video ends, so there is no replay from this activity.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 播放那个界面销毁时要停止继续播放
        if (mVideoView != null) {
            // stopPlayback stops the stream when the screen is destroyed, so playback does not
            // continue after the activity is gone.
            mVideoView.stopPlayback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            //onPause方法中调用暂停播放方法pause()，表示当前activity进入后台时停止播放。
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null) {
            //在onResume中调用恢复播放的方法resume(),表示activity恢复时可恢复播放。
            mVideoView.resume();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees each event first; if it does not consume the event, a finger
        // lift falls through to endGesture.
        if (mGestureDetector.onTouchEvent(event)){
        	return true;
        }

		// 处理手势结束
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			endGesture();
			break;
		}

		return super.onTouchEvent(event);
    }

    /**
	 * 手势结束
	 */
	private void endGesture() {
		


        // 隐藏
        mDismissHandler.removeMessages(0);
        // Removing the pending message first makes each lift restart the 500 ms countdown, so the
        // overlay hides 500 ms after the last lift.
        mDismissHandler.sendEmptyMessageDelayed(0, 500);
	}
	
	 /**
	  * A Handler created without a looper binds to the thread that builds the activity, the main
	  * thread, so handleMessage may change views directly.
	  */
	 private Handler mDismissHandler = new Handler() {
	    	@Override
			public void handleMessage(Message msg) {
				mSpeedLayout.setVisibility(View.GONE);
			}
		};

    /**
     * 左右滑动快进或快退
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
    	
		@Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            float mOldX = e1.getX(), mOldY = e1.getY();

            int mCurrentRawY = (int) e2.getRawY();

            Display disp = getWindowManager().getDefaultDisplay();
            int windowWidth = disp.getWidth();
            int windowHeight = disp.getHeight();


            // 向右快进或者向左快退
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {//快进
                    onVideoSpeed(distanceX);
                }

            }
            
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    }



    // 快进 左右
    private void onVideoSpeed(float distanceX) {
        // Each scroll event seeks exactly one second, so a long drag that produces many events
        // steps many seconds.
        long mVideo_total_length = mVideoView.getDuration();
        String totalTime = length2time(mVideo_total_length);
        long mVideo_current_length = mVideoView.getCurrentPosition();
        mSpeedLayout.setVisibility(View.VISIBLE);
        if (distanceX > 0) {// 向左滑动
            mSpeed = -1;
            mSpeedImageView.setImageResource(R.drawable.mv_progress_back);
        } else if (distanceX < 0) {// 向右滑动
            mSpeed = 1;
            mSpeedImageView.setImageResource(R.drawable.mv_progress_head);
        }
        // Each step is 1000 ms from the current position, which the label shows.
        int speed = mSpeed * (1000);
        mVideoView.seekTo((int) (mVideo_current_length + speed));// 从当前位置快进或快退
        mVideo_start_length = mVideo_current_length+speed;
        // The label value is clamped to [0, duration]. For example, current 59500 plus 1000 with
        // duration 60000 shows 60000, which is "01:00".
        if (mVideo_start_length >= mVideo_total_length) {
            mVideo_start_length = mVideo_total_length;
        } else if (mVideo_start_length <= 0) {
            mVideo_start_length = 0;
        }

        String start_length = length2time(mVideo_start_length);
        mSpeedTextView.setText(start_length);
    }
    
    


    /**
     * 时间转换
     *
     * @param length 格式为毫秒
     * @return 格式为00:00
     */
    private String length2time(long length) {
        // Milliseconds become whole seconds, and minutes are not wrapped at 60: 3725000 ms becomes
        // 3725 s, which is 62 minutes and 5 seconds, shown as "62:05".
        length /= 1000;
        long hour = length / 60 / 60;
        long minutes = length / 60;
        long seconds = length % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    public void back() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            // The tap only hides the button and, before the stream is prepared, shows the spinner;
            // playback itself starts from onPrepared.
            case R.id.btn_play:
                btn_play.setVisibility(View.GONE);
                if (!isPrepared) {
                    pb.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }


}
