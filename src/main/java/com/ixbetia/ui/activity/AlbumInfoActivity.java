/*
 * Shows one album. onCreate reads the album id, album name and singer name from the intent, builds
 * the header and a horizontal song list, and then requests the album by id unless the network
 * state is none. The response fills the album field and appends songs to musicList, which the list
 * adapter reads. The introduction, singer, share and play-all buttons therefore act only once
 * album or the list has been filled. Tapping a song highlights its row and plays it, and the mini
 * player bar comes from the base class.
 */
package com.ixbetia.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixbetia.R;
import com.ixbetia.adapter.AlbumDetailListAdapter;
import com.ixbetia.api.BeJson;
import com.ixbetia.api.BeJsonBuilder;
import com.ixbetia.config.Define;
import com.ixbetia.model.Album;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.model.Music;
import com.ixbetia.util.AnimateFirstDisplayListener;
import com.ixbetia.util.ApiUtils;
import com.ixbetia.util.EncryptionUtil;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.ShareManager;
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

/**
 * 专辑详情
 */
public class AlbumInfoActivity extends BasePlayerActivity implements View.OnClickListener {
	/**
	 * Overlay made visible in initView and hidden by both the success and the failure callbacks.
	 */
	private RelativeLayout mLoading;
	private HorizontalListView mListOnlineMusic;
	private RelativeLayout mTitle;
	private TextViewVertical name;
	private TextViewVertical tvv_title;
	private Typeface mFont;
	/**
	 * Static, so the highlighted row is shared by every instance of this screen and outlives it;
	 * itemClickL resets it when another row is tapped.
	 */
	private static View mView = null;
	/**
	 * Stays null until a response with state "1" and a non-empty information array arrives, which
	 * is why each click case checks it first.
	 */
	private Album album = null;
	private ImageView img_icon;
	private AlbumDetailListAdapter albumSongAdapter = null;
	/**
	 * The same list instance is handed to the adapter, so songs are appended in place and
	 * notifyDataSetChanged is enough to show them.
	 */
	private List<Music> musicList = new ArrayList<Music>();
	private String albumId = null;

	private ImageView album_detail;
	private String singerName, albumName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_info);
		albumId = getIntent().getStringExtra("album_id");
		albumName = getIntent().getStringExtra("album_name");
		singerName = getIntent().getStringExtra("singer_name");
		mFont = MongolFont.getmongolFont(getBaseContext());
		// initView must run before the request, because the response handlers write to mLoading,
		// img_icon and name, and the base class's onResume needs miniPlayrBar.
		initView();
		// The adapter gets the intent's singer name; reassigning singerName from the album later
		// does not change the reference passed here.
		albumSongAdapter = new AlbumDetailListAdapter(this, musicList, singerName);
		mListOnlineMusic = (HorizontalListView) findViewById(R.id.hslist);
		mListOnlineMusic.setAdapter(albumSongAdapter);
		mListOnlineMusic.setOnItemClickListener(itemClickL);
		// With no network no request is made, so the loading overlay shown by initView stays up
		// and the list stays empty.
		if(MusicApplication.CURRENT_NET_STATE == Define.NetWorkState.NONE){
			showLongToast(R.string.net_err);
		}else {
			getAlbumInfo(albumId);
		}
		SysApplication.getInstance().addActivity(this);
	}

	/**
	 * Builds the query from the method name and id through ApiBuildMap and ApiUtils, shows the
	 * loading dialog, and fetches asynchronously; results arrive in the handler below.
	 */
	private void getAlbumInfo(String albumId) {
		ApiBuildMap map = new ApiBuildMap("GetAlbumById");
		map.put("id", albumId);
		String url = ApiUtils.buildApi(map, "http://appapi.music.example/api/momusic/getInfo/mo_album.do?");
		Log.i("request url is ===", url);
		showLoadingDialog();
		StaticHttpClient.get(url, null, new JsonHttpResponseHandler(false){
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				dismissLoadingDialog();
				mLoading.setVisibility(View.GONE);
				try {
					// The body is decoded by EncryptionUtil before parsing; any state other than
					// "1" leaves album and the list unchanged.
					JSONObject response = EncryptionUtil.parseResponse(responseString);
					if(response.getString("state").equals("1")) {
						JSONObject data = response.getJSONObject("data");
						JSONArray information = data.getJSONArray("information");
						if(information.length() > 0) {
							BeJson<Album> beJson = BeJsonBuilder.builder(Album.class);
							// Only the first entry of information is used.
							album = beJson.bejson(information.getJSONObject(0));
							if(album != null) {
								ImageLoader.getInstance().displayImage(album.getImg(),
										img_icon, Define.options, new AnimateFirstDisplayListener());
								singerName = album.getSinger();
								// Replaces the header text set in initView with the singer named
								// in the response.
								name.setText(getString(R.string.singer) + " \ue238 " + singerName);
							}
						}
						// The song list is read even when information is empty; a missing songlist
						// throws JSONException, which is caught and only printed.
						JSONArray jsonSong = data.getJSONArray("songlist");
						BeJson<Music> beJsonS = BeJsonBuilder.builder(Music.class);
						// addAll appends rather than replaces, so each successful response adds to
						// whatever the list already holds.
						musicList.addAll(beJsonS.bejsonArray(jsonSong));
						albumSongAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				dismissLoadingDialog();
				mLoading.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Routes the JSON failure to the String overload so both failure paths dismiss the
				// dialog and hide the overlay; the (String) cast selects that overload for null.
				onFailure(statusCode, headers, (String) null, throwable);
			}
		});

	}

	private void initView() {
		mLoading = (RelativeLayout) findViewById(R.id.loading_data_view);
		mLoading.setVisibility(View.VISIBLE);
		miniPlayrBar = (MiniPlayrBar) findViewById(R.id.miniPlay);
		// Alpha comes from an integer resource; Drawable alpha runs from 0, transparent, to 255,
		// opaque.
		miniPlayrBar.getBackground().setAlpha(getResources().getInteger(R.integer.title_alpha));

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(OnClickL);
		ImageView search_btn = (ImageView) findViewById(R.id.search_btn);
		search_btn.setOnClickListener(OnClickL);
		ImageView play_btn = (ImageView) findViewById(R.id.play_btn);
		play_btn.setOnClickListener(OnClickL);
		mTitle = (RelativeLayout) findViewById(R.id.header_lay);
		mTitle.getBackground().setAlpha(getResources().getInteger(R.integer.title_alpha));
		tvv_title = (TextViewVertical) findViewById(R.id.tvv_title);
		tvv_title.setFont(mFont);
		tvv_title.setText(getString(R.string.album) + " \ue238 " + albumName);

		img_icon = (ImageView) findViewById(R.id.img_icon);
		name = (TextViewVertical) findViewById(R.id.singername);
		name.setText(getString(R.string.singer) + " \ue238 " + singerName);
		name.setFont(mFont);
		
		ImageView btn_share = (ImageView) findViewById(R.id.btn_share);
		ImageView all_play = (ImageView) findViewById(R.id.all_play);
		album_detail = (ImageView) findViewById(R.id.album_info_detail);

		// These views go to the activity's own onClick, while back, search and play use OnClickL.
		album_detail.setOnClickListener(this);
		img_icon.setOnClickListener(this);
		all_play.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		name.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.album_info_detail:
			if(album != null) {
				Intent intent1 = new Intent(this, DetailActivity.class);
				// Flag 2 makes DetailActivity title the text as the album introduction; 1 or no
				// flag would mean singer.
				intent1.putExtra("flag", 2);
				intent1.putExtra("detail_text", album.getIntroduce());
				startActivity(intent1);
			}
			break;
		case R.id.singername:
			if(album != null) {
				String singerId = album.getSingerid();
				Intent intent = new Intent(this, SingerInfoActivity.class);
				intent.putExtra("singer_id", singerId);
				intent.putExtra("singer_name", singerName);
				startActivity(intent);
				// Finishing removes this album screen from the back stack, so going back from the
				// singer screen skips it.
				finish();
			}
			break;
		case R.id.btn_share:
			if(album != null) {
				ShareManager.getInstance().shareAlbum(album, this);
			}
			break;
		case R.id.all_play:
			// Play-all does nothing until songs have loaded.
			if (musicList != null && musicList.size() > 0) {
				addMusic2PlayList(musicList);
			}
			break;
		default:
			break;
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

	AdapterView.OnItemClickListener itemClickL = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clears the previous row's highlight before marking the tapped one.
			if (mView != null) {
				mView.setBackgroundColor(getResources().getColor(R.color.transparent));
			}
			view.setBackgroundColor(getResources().getColor(R.color.listview_bg));
			mView = view;
			// Ignores positions past the end of the list; row i plays musicList.get(i).
			if (position < musicList.size()) {
				Music music = musicList.get(position);
				playMusic(music);
			}
		}
	};

	private View.OnClickListener OnClickL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.search_btn:
				Intent searchIntent = new Intent(AlbumInfoActivity.this, SearchMusicActivity.class);
				startActivity(searchIntent);
				break;
			case R.id.play_btn:
				Intent intent = new Intent(AlbumInfoActivity.this, PlayMusicAcitvity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends a collect request for the loaded album with typeid fixed to "3", reading album.getId()
	 * first, so album must be non-null. Success shows a toast, and any other state shows the
	 * server's msg.
	 */
	private void addAlbumReccount(String phone, String typeid){
		ApiBuildMap map = new ApiBuildMap("collectByPhone");
		map.put("id", album.getId());
		map.put("typeid", "3");
		map.put("phone", phone);
		String url = ApiUtils.buildApi(map, "http://appapi.music.example/api/momusic/getInfo/mycollect.do?");
		StaticHttpClient.get(url, null, new JsonHttpResponseHandler(false){
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				try {
					JSONObject response = EncryptionUtil.parseResponse(responseString);
					String state = response.getString("state");
					response.getString("msg");
					if(state.equals("1")){
						JSONObject object = (JSONObject) ApiUtils.getData(response).opt(0);
						showShortToast(R.string.collect_success);
					} else {
						showShortToast(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

}
