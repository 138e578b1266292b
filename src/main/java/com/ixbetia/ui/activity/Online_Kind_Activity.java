/*
 * Shows the music categories for one menu type as a horizontal list with a vertical title. The
 * type is read from the "from" extra and defaults to 1. Categories are cached in MusicApplication
 * under the type as a string, and are fetched from the server only when that cache is empty. A
 * response whose state is "1" has its body items turned into Music entries holding id, name and
 * photo, which are appended to the list and cached. Tapping a category opens
 * Online_KindList_Activity with its id, its name and the same type.
 */
package com.ixbetia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixbetia.R;
import com.ixbetia.adapter.Online_Kind_Adp;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.model.Music;
import com.ixbetia.util.ApiUtils;
import com.ixbetia.util.EncryptionUtil;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.StaticHttpClient;
import com.ixbetia.util.SysApplication;
import com.ixbetia.widget.HorizontalListView;
import com.ixbetia.widget.MiniPlayrBar;
import com.ixbetia.widget.TextViewVertical;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Online_Kind_Activity extends BasePlayerActivity implements AdapterView.OnItemClickListener{
	private RelativeLayout mTitle;
	private Context context;
	private int menuType;
	private String curtitle;
	private HorizontalListView lv;
	private List<Music> list = new ArrayList<>();
	private TextViewVertical title,net_error;
	private ProgressBar progressBar;
	private RelativeLayout mLoading;
	private Online_Kind_Adp online_Kind_Adp;
	public static final String TAG="Online_Kind_Activity";
	@Override   
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_online_kind);
		Intent intent = getIntent();
		// The title extra is shown as-is in the vertical title view; the list itself is keyed only
		// by menuType.
		curtitle = intent.getStringExtra("title");
		menuType = intent.getIntExtra("from", 1);
		initView();
		// initView has already replaced list with the cached list, so the request runs only when
		// that type has no cached entries.
		if(list==null || list.size()==0){
			getKindList();
		}
	}

	private void getKindList() {
		ApiBuildMap map = new ApiBuildMap("Online_Category_List");
		map.put("typeid",String.valueOf(menuType));
		String url = ApiUtils.buildApi(map, "http://appapi.musicapp.example/api/momusic/getInfo/other.do?");
		// The loading overlay is shown before the request and hidden on both success and failure.
		mLoading.setVisibility(View.VISIBLE);
		StaticHttpClient.get(url, null, new JsonHttpResponseHandler(false) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The raw text is handled in this string callback because it must go through
				// EncryptionUtil.parseResponse before it can be read as JSON.
				super.onSuccess(statusCode, headers, responseString);
				mLoading.setVisibility(View.GONE);
				try {
					JSONObject response = EncryptionUtil.parseResponse(responseString);
					String state = response.getString("state");
					String msg = response.getString("msg");
					// Any state other than "1" shows the server's msg as a toast and leaves the
					// list unchanged.
					if (state.equals("1")) {
						JSONArray jsonObjs= ApiUtils.getBody(response);
						for (int i = 0; i < jsonObjs.length(); i++) {
							JSONObject jsonObj = (JSONObject) jsonObjs.get(i);
							Music music = new Music();
							music.setId(jsonObj.getInt("id"));
							music.setName(jsonObj.getString("name"));
							music.setImg(jsonObj.getString("photo"));
							// Entries are appended to the same list object that was handed to the
							// adapter in initView, and the adapter is then notified.
							list.add(music);
						}
						// Caching under the type lets the next opening of this menu type skip the
						// request.
						MusicApplication.setCategoryList(String.valueOf(menuType), list);
						online_Kind_Adp.notifyDataSetChanged();                             //有信号适配数据
					} else {
						showShortToast(msg);
					}
				} catch (JSONException e) {
					// A malformed response only logs the stack trace; the overlay is already
					// hidden, so the list just stays as it was.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Failure hides both the progress bar and the overlay before showing the network
				// error toast.
				progressBar.setVisibility(View.GONE);
				mLoading.setVisibility(View.GONE);
				showShortToast(R.string.net_err);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The JSON failure variant forwards to the string variant, so both failure paths
				// show the same toast.
				onFailure(statusCode, headers, (String) null, throwable);
			}
		});
	}

	private void initView(){
		mLoading = (RelativeLayout)findViewById(R.id.loading_data_view);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(OnClickL);
		ImageView search_btn = (ImageView)findViewById(R.id.search_btn);
		search_btn.setOnClickListener(OnClickL);
		ImageView play_btn = (ImageView) findViewById(R.id.play_btn);
		play_btn.setOnClickListener(OnClickL);
		Typeface mFont = MongolFont.getmongolFont(getBaseContext());
		title = (TextViewVertical)findViewById(R.id.tvv_title);
		title.setFont(mFont);
		title.setText(curtitle);
		net_error=(TextViewVertical)findViewById(R.id.net_error);
		net_error.setFont(mFont);
		// The cache lookup may return null for a type never loaded, which is replaced by an empty
		// list so the adapter always has a list.
		list=MusicApplication.getCategoryList(String.valueOf(menuType));
		if(list==null){
			list=new ArrayList<>();
		}
		// 初始化列表
		online_Kind_Adp = new Online_Kind_Adp(context,list);
		lv = (HorizontalListView) findViewById(R.id.hslist);
		lv.setAdapter(online_Kind_Adp);
		lv.setOnItemClickListener(this);
		lv.setVisibility(View.VISIBLE);
		mTitle = (RelativeLayout) findViewById(R.id.header_lay);
		// The integer resource is used as a Drawable alpha, where 0 is fully transparent and 255
		// is opaque.
		mTitle.getBackground().setAlpha(getResources().getInteger(R.integer.title_alpha));
		miniPlayrBar = (MiniPlayrBar)findViewById(R.id.miniPlay);
		miniPlayrBar.getBackground().setAlpha(getResources().getInteger(R.integer.title_alpha));//设置播放控制bar透明
		SysApplication.getInstance().addActivity(this);
	}
	private View.OnClickListener OnClickL=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				Online_Kind_Activity.this.finish();
				break;
			case R.id.search_btn:
				Intent searchIntent = new Intent(Online_Kind_Activity.this,SearchActivity.class);
				startActivity(searchIntent);
				break;
			case R.id.play_btn:
				Intent intent = new Intent(Online_Kind_Activity.this,PlayMusicAcitvity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The category's id and name go to the next screen together with the same menu type.
		int selectid=list.get(position).getId();
		String title=list.get(position).getName();
		Intent intent=new Intent(this,Online_KindList_Activity.class);
		intent.putExtra("title",title);
		// The menu type is forwarded unchanged, so the next screen queries within the same type as
		// this one.
		intent.putExtra("from",menuType);
		intent.putExtra("selectid",selectid);
		Log.d("title",title);
		Log.d("menutype",String.valueOf(menuType));
		Log.d("selectid",String.valueOf(selectid));
		startActivity(intent);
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
