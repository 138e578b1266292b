/*
 * Shows a small popup without a title, placed 200 pixels down, for one song passed in the intent,
 * with actions to add it to a playlist, delete it or set it as the ringtone. The
 * "local_intent_name" extra decides what delete does. For favorites it calls the delete_mycollect
 * API with the phone from the extras; for downloads it removes the database row and the file; for
 * history it removes the history row. Each of these sets RESULT_OK. Every action finishes the
 * activity once it has run.
 */
package com.ixbetia.ui.activity;

import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixbetia.R;
import com.ixbetia.db.DbHelper;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.model.Music;
import com.ixbetia.util.ApiUtils;
import com.ixbetia.util.FileSizeUtil;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.SysApplication;
import com.ixbetia.widget.VerticalTextView;

import java.io.File;

/**
 * 弹出框
 * */
public class ReminderActivity extends BaseActivity {
	private String mIntentName;
	VerticalTextView dialog_delete, set_ring ;//删除按钮
	private VerticalTextView dialog_share;
	private Music music;
	private DbHelper mDbHelper = null;
	private String phone;

	/**
	 * Static, so it is shared across instances; each onCreate replaces it with the client from
	 * MusicApplication.
	 */
	private static AsyncHttpClient httpClient = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, so this call comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder);//显示
		httpClient = MusicApplication.getInstance().getHttpClient();

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// 在x/y这里设置想要的位置
		lp.y = 200;
		this.getWindow().setAttributes(lp);

		// phone is read only in favorites mode and stays null in the other modes.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			music = (Music) bundle.getSerializable("music");
			mIntentName = bundle.getString("local_intent_name");
			if ("local_intent_name_favorite".equals(mIntentName)) {//网络歌曲
				phone = bundle.getString("Phone");
			}
		}

		mDbHelper = new DbHelper(this);
		initRes();
	}

	private void initRes() {
		dialog_delete = (VerticalTextView) findViewById(R.id.txt_delete);//删除
		dialog_share = (VerticalTextView) findViewById(R.id.txt_music_share);//加入歌单
		// 铃声
		set_ring = (VerticalTextView)findViewById(R.id.set_ring);
		set_ring.setText(this.getString(R.string.set_ring));
		dialog_delete.setText(this.getString(R.string.Music_remove));
		dialog_share.setText(this.getString(R.string.Music_join));
		dialog_delete.setOnClickListener(new myOnClick());//删除
		dialog_share.setOnClickListener(new myOnClick());//加入歌单
		// 设置铃声
		set_ring.setOnClickListener(new myOnClick()) ;
		
		SysApplication.getInstance().addActivity(this);
	}

	/**
	 * Sends phone and songid as request parameters. The response handler overrides nothing, so the
	 * outcome is not checked, and the caller sets RESULT_OK right away.
	 */
	private void delFavoriteSongs(String phone, int songid) {
		ApiBuildMap map = new ApiBuildMap("delete_mycollect") ;
		String url = ApiUtils.buildApi(map) ;
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		System.err.println("phone=" + phone) ;
		params.put("songid", String.valueOf(songid));
		httpClient.get(url, params, new JsonHttpResponseHandler(false));
	}


	//设置铃声
	public void setMyRingtone(String path){

        // Inserts a MediaStore audio row for the file, flagged as a ringtone only, then makes the
        // returned URI the default ringtone. The content URI is chosen from the file's path by
        // getContentUriForPath.
        File sdfile = new File(path);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);


        Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
        Uri newUri = this.getContentResolver().insert(uri, values);
        RingtoneManager.setActualDefaultRingtoneUri(this,
                RingtoneManager.TYPE_RINGTONE, newUri);
        showShortToast(getString(R.string.set_ring_success));
        System.out.println("setMyRingtone()-----铃声");
    }

	/**
	 * Routes the three popup actions by view id. Each branch finishes the activity after its work.
	 */
	class myOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 加入歌单
			case R.id.txt_music_share:
				addMusic2PlayList(music);
				finish();

				break;
			// 删除
			case R.id.txt_delete:
				// A null or unknown intent name skips the delete and finishes without setting a
				// result.
				if (mIntentName != null) {
					// 删除网络歌单中的歌曲
					if (mIntentName.equals("local_intent_name_favorite")) {
						delFavoriteSongs(phone, music.getId());
						setResult(RESULT_OK);
						// 删除已下载的歌曲
					} else if (mIntentName
							.equals("local_intent_name_download")) {
						mDbHelper.removeDownMusic(music.getId());
						FileSizeUtil.delFile(music.getPath());
						setResult(RESULT_OK);
						// 删除历史歌单中的歌曲
					} else if (mIntentName.equals("local_intent_name_history")) {
						mDbHelper.removeHistoryMusic(music.getId());
						setResult(RESULT_OK);
					}
				}
				finish();
				break;
			// 设置铃声
			case R.id.set_ring:
				String path = music.getPath();
				// A null or empty path shows the please_set_ring message instead of touching
				// MediaStore.
				if (path!=null&&!path.equals("")) {
					setMyRingtone(path);
				}else {
					showShortToast(getString(R.string.please_set_ring));
				}
				finish();
				break;
			}
		}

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
