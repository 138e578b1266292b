/*
 * Shows a small window with no title bar and four vertical text actions for one favorite song,
 * which arrives in the intent extras under "music": download, share, remove from favorites and add
 * to the play list. onCreate reads the song and the stored user id. initRes then binds the four
 * views to click handlers whose switch on the view id picks the action. Removal is a network
 * request, and only its success handler sets result 101 and closes the window; the other actions
 * close it as soon as their work has been handed off.
 */
package com.ixbetia.ui.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixbetia.R;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.model.Music;
import com.ixbetia.util.ApiUtils;
import com.ixbetia.util.EncryptionUtil;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.ShareManager;
import com.ixbetia.util.SharePersistent;
import com.ixbetia.util.StaticHttpClient;
import com.ixbetia.util.SysApplication;
import com.ixbetia.widget.TextViewVertical;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteManageActivity extends BaseActivity {

	private TextViewVertical dialog_download;
	private TextViewVertical dialog_share;
	private TextViewVertical dialog_delete;
	private TextViewVertical dialog_join;
	
	private Typeface mFont;
	private Music music;

	private String phone ;
	private String userid ;
	String from;
	int color;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this call comes
		// before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_manage);

		WindowManager.LayoutParams lp = getWindow().getAttributes();  
		// The y offset is in pixels and is read relative to the window's gravity, so the dialog
		// sits 200 pixels away from its default vertical position.
		lp.y = 200; // 新位置Y坐标     
		getWindow().setAttributes(lp);		
		
		mFont = MongolFont.getmongolFont(getBaseContext());

		Bundle bundle = getIntent().getExtras();
		// Without extras, music stays null and phone and userid are never read. The null checks in
		// the click handler then make share, join and a logged-in download do nothing.
		if (bundle != null) {
			music = (Music) bundle.getSerializable("music");
			System.out.println("获取收藏列表的ID,music = "+music.getId());
			phone = SharePersistent.getInstance().getString(this, "Phone", "");
			userid = SharePersistent.getInstance().getString(this, "UserId", "");
			
		}
		
    	initRes();
	}
	
	private void initRes(){

		dialog_download = (TextViewVertical) findViewById(R.id.txt_music_download);
		dialog_share = (TextViewVertical) findViewById(R.id.txt_music_share);
		dialog_delete = (TextViewVertical) findViewById(R.id.txt_music_delete);
		dialog_join = (TextViewVertical) findViewById(R.id.txt_music_join);
		
		dialog_download.setFont(mFont);
		dialog_share.setFont(mFont);
		dialog_delete.setFont(mFont);
		dialog_join.setFont(mFont);

		dialog_download.setText(getString(R.string.Music_download));
		dialog_share.setText(getString(R.string.Music_share));
		dialog_delete.setText(getString(R.string.Music_remove));
		dialog_join.setText(getString(R.string.Music_join));


		dialog_download.setOnClickListener(new myOnClick());
		dialog_share.setOnClickListener(new myOnClick());
		dialog_delete.setOnClickListener(new myOnClick());
		dialog_join.setOnClickListener(new myOnClick());

		SysApplication.getInstance().addActivity(this);
	}
	
	/**
	 * 从收藏列表中删除歌曲
	 * **/
	
	private void delFavoriteSongs(String phone, int songid) {
		// Builds the delete request from the stored userid, the song id and typeid "1". The dialog
		// closes only when the parsed response has state "1"; any other state shows the
		// network-error toast and leaves it open.
		ApiBuildMap buildMap = new ApiBuildMap("DelMycollectByphone");
		buildMap.put("userid", userid);
		buildMap.put("id", String.valueOf(songid));
		buildMap.put("typeid", "1");
		String url = ApiUtils.buildApi(buildMap,"http://api.musicapp.example/api/momusic/getInfo/mycollect.do?");
		StaticHttpClient.get(url, null, new JsonHttpResponseHandler(false) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				dismissLoadingDialog();
				JSONObject object = EncryptionUtil.parseResponse(responseString);
				try {
					if (object.getString("state").equals("1")) {
						showShortToast(R.string.Music_remove_toast);
						showShortToast(R.string.Music_remove);
						dismissLoadingDialog();
						// The result code 101 replaces the RESULT_OK that was set when delete was
						// clicked, so the caller receives 101 once the server confirms the
						// removal.
						setResult(101);
						finish();
					}else {
						showShortToast(R.string.collect_net_err);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	
	/**
	 * A fresh instance is attached to each of the four views. It holds no state, so all instances
	 * behave alike and the view id alone chooses the action.
	 */
	class myOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {			
			
			case R.id.txt_music_download:
				
				// A user who is not logged in gets a prompt, and the dialog closes without
				// downloading.
				if (!MusicApplication.checkLogin(FavoriteManageActivity.this)) {
					showShortToast(R.string.please_login);
					finish();
					break;
				}
				if (music!=null) {
					// If MainActivity.binder is null, the tap is ignored and the dialog stays
					// open.
					if (MainActivity.binder==null) {
						break;
					}
					downLoadMethod(music);

					finish();
				}

				break;
			case R.id.txt_music_share:
				if (music!=null) {
					MusicApplication.getInstance().setIsShareMv(false);
					ShareManager.getInstance().shareMuisc(music,FavoriteManageActivity.this);
					finish();
				}
				break;
			case R.id.txt_music_delete:
				delFavoriteSongs(phone,music.getId());
			    // This runs at once, before the asynchronous delete has answered. The dialog stays
			    // open until the success handler finishes it.
			    setResult(Activity.RESULT_OK);
				break;
			case R.id.txt_music_join:
				if (music!=null) {
					// addMusic2PlayList and downLoadMethod are inherited, and the dialog closes
					// right after handing them the song.
					addMusic2PlayList(music);
					finish();
				}
				
				break;
			default:
				break;
			}
		}
		
	}

}
