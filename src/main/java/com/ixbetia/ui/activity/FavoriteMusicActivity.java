/*
 * Shows the user's favorites in three horizontal lists (songs, singers and albums) and lets singer
 * and album rows be removed from favorites with a button on each row. onCreate reads the stored
 * user id, builds the adapters in initView and requests the first page of 25 songs through
 * get_songs_list and onLoad. Later pages are requested when the static MyHandler receives a
 * "load_song" message for the row at curposition, and onLoad rolls those counters back if a page
 * fails. A non-cancelled result from a started activity reloads the first page through
 * getFavorite, which replaces the song list rather than appending to it.
 */
package com.ixbetia.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixbetia.R;
import com.ixbetia.adapter.NormalListAdapter;
import com.ixbetia.adapter.OnlineMusicListAdapter;
import com.ixbetia.api.BeJson;
import com.ixbetia.api.BeJsonBuilder;
import com.ixbetia.config.Define;
import com.ixbetia.model.Album;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.model.Music;
import com.ixbetia.model.Singer;
import com.ixbetia.util.AnimateFirstDisplayListener;
import com.ixbetia.util.ApiUtils;
import com.ixbetia.util.EncryptionUtil;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.SharePersistent;
import com.ixbetia.util.StaticHttpClient;
import com.ixbetia.util.SysApplication;
import com.ixbetia.widget.HorizontalListView;
import com.ixbetia.widget.MiniPlayrBar;
import com.ixbetia.widget.TextViewVertical;
import com.ixbetia.widget.VerticalTextView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地收藏
 *
 */
public class FavoriteMusicActivity extends BasePlayerActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String TAG = "FavoriteMusicActivity";

	private List<Music> list = new ArrayList<Music>();

	private List<Album> albumList = new ArrayList<Album>();
	private List<Singer> singerList = new ArrayList<Singer>();

	private CollectAlbumListAdapter onlineAlbumListAdapter = null;
	private CollectSingerListAdapter onlineSingerListAdapter = null;
	private AsyncHttpClient httpClient = null;

	private HorizontalListView hrl_music;
	private HorizontalListView hrl_album;
	private HorizontalListView hrl_singer;

	private TextViewVertical title_album;
	private TextViewVertical title_singer;
	/**
	 * Static like the song adapter, and replaced by the latest onCreate. Apart from onCreate, it
	 * is the only place here that requests another song page.
	 */
	public static MyHandler myHandler;
	/**
	 * Index of the last loaded song row. 24 is the last index of the first page of 25, and each
	 * new page adds 25.
	 */
	private int curposition = 24;

	/**
	 * Page number sent as rowNum. It is kept in step with curposition, so page n ends at row
	 * 25n-1, for example page 2 at row 49.
	 */
	private int pageIndex = 1;
	/**
	 * Static, so the last chosen section is shared by every instance. It only matters in
	 * onItemClick for lists other than the singer and album lists, which are recognised by their
	 * parent view.
	 */
	private static int case_flag = 1;
	/**
	 * Static, so all instances share it, and each call to initView replaces it.
	 */
	public static OnlineMusicListAdapter noImgAdapter;
	private Typeface mFont;
	private TextViewVertical title;

	private ImageView iv_back;
	private RelativeLayout mTitle;

	private String userId;
	private String userPhone;

	Button cancel_collect_album_btn;
	Button cancel_collect_singer_btn;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_favorite);

		context = this;
		httpClient = MusicApplication.getInstance().getHttpClient();

		userPhone = SharePersistent.getInstance().getString(this,
				"Phone", "");
		userId = SharePersistent.getInstance().getString(this,
				"UserId", "");

		initView();

		// 历史收藏列表
		get_songs_list(String.valueOf(pageIndex));
		myHandler = new MyHandler();

		SysApplication.getInstance().addActivity(this);

	}

	// 拼接历史收藏url
	private void get_songs_list(String pageIndex) {
		// onLoad's success and finish callbacks close the loading dialog opened here. Passing
		// typeid "1" makes onLoad empty the singer and album lists before it appends the songs.
		showLoadingDialog();
		ApiBuildMap buildMap = new ApiBuildMap(
				"collectList");
		buildMap.put("typeid", "1");
		buildMap.put("userid", userId);
		buildMap.put("selCount", "25");
		buildMap.put("rowNum", pageIndex);
		String url = ApiUtils.buildApi(buildMap,"http://api.musicapp.example/api/momusic/getInfo/mycollect.do?");
		onLoad(url, noImgAdapter, Music.class, list, "1");
	}

	/**
	 * Removes one singer from favorites. Unlike the song requests, the URL is built without an
	 * explicit base address. delFavorite drops the singer from singerList only after the server
	 * replies with state "1". The album method below differs only in its ids value and its target
	 * list.
	 */
	public void cancel_Singer_Collect(Singer singer) {

		ApiBuildMap buildMap = new ApiBuildMap(
				"collect_delete");
		buildMap.put("ids", "3");
		buildMap.put("userid", userId);
		buildMap.put("cid", String.valueOf(singer.getId()));

		String url = ApiUtils.buildApi(buildMap);
		delFavorite(url, onlineSingerListAdapter, singerList, singer);
	}

	public void cancel_Album_Collect(Album album) {

		ApiBuildMap buildMap = new ApiBuildMap(
				"collect_delete");
		buildMap.put("ids", "2");
		buildMap.put("userid", userId);
		buildMap.put("cid", String.valueOf(album.getId()));

		String url = ApiUtils.buildApi(buildMap);
		delFavorite(url, onlineAlbumListAdapter, albumList, album);
	}


	private void initView() {
		mFont = MongolFont.getmongolFont(getBaseContext());

		title = (TextViewVertical) findViewById(R.id.tvv_title_song);
		title.setFont(mFont);
		title.setText(getString(R.string.song));
		// The background alpha comes from integer resources, so the translucency of the title,
		// mini player and header is set there rather than in code.
		title.getBackground().setAlpha(
				getResources().getInteger(R.integer.textview_bg_alpha));

		// All three adapters are built over this activity's own lists. Changing those lists and
		// then calling notifyDataSetChanged is how every update reaches the screen.
		noImgAdapter = new OnlineMusicListAdapter(context, list,
				"FavoriteMusicActivity");
		onlineAlbumListAdapter = new CollectAlbumListAdapter(context, albumList,
				"FavoriteMusicActivity");
		onlineSingerListAdapter = new CollectSingerListAdapter(context,
				singerList, "FavoriteMusicActivity");

		hrl_music = (HorizontalListView) findViewById(R.id.hslist);
		hrl_music.setOnItemClickListener(this);
		hrl_music.setAdapter(noImgAdapter);

		hrl_singer = (HorizontalListView) findViewById(R.id.hslist_singer);
		hrl_singer.setOnItemClickListener(this);
		hrl_singer.setAdapter(onlineSingerListAdapter);

		hrl_album = (HorizontalListView) findViewById(R.id.hslist_album);
		hrl_album.setOnItemClickListener(this);
		hrl_album.setAdapter(onlineAlbumListAdapter);

		miniPlayrBar = (MiniPlayrBar) findViewById(R.id.miniPlay);
		miniPlayrBar.getBackground().setAlpha(
				getResources().getInteger(R.integer.title_alpha));

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		mTitle = (RelativeLayout) findViewById(R.id.header_lay);
		mTitle.getBackground().setAlpha(
				getResources().getInteger(R.integer.title_alpha));

	}

	private View mView = null;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// mView remembers the last highlighted row, so only one row at a time keeps the selected
		// background.
		if (mView != null) {
			mView.setBackgroundColor(getResources()
					.getColor(R.color.transparent));
		}
		view.setBackgroundColor(getResources().getColor(R.color.listview_bg));
		mView = view;
		// Singer and album taps are recognised by which list view sent them, and any other list
		// falls back to case_flag, which is 1 for songs. For example, a tap in hrl_album gives 3
		// and opens that album's detail screen.
		switch (parent == hrl_singer ? 2 : parent == hrl_album ? 3 : case_flag) {
		case 1:

			// Each branch checks position against its own list, so a tap past the end of the
			// current data does nothing.
			if (position < list.size()) {

				Music music = list.get(position);

				playMusic(music);
			}

			break;
		case 2:
			if (position < singerList.size()) {
				Intent in = new Intent(this, SingerInfoActivity.class);
				in.putExtra("singer_name", singerList.get(position).getName());
				in.putExtra("singer_id", singerList.get(position).getId());

				startActivity(in);
			}
			break;
		case 3:
			if (position < albumList.size()) {

				String album_id = albumList.get(position).getId();
				String name = albumList.get(position).getName();
				String singerName = albumList.get(position).getSinger();

				Intent in = new Intent(this, AlbumInfoActivity.class);
				in.putExtra("album_id", album_id);
				in.putExtra("album_name", name);
				in.putExtra("singer_name", singerName);

				startActivity(in);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {

		case R.id.iv_back:
			finish();
			break;

		// Shows only the song list and sends later item taps back to song handling.
		case R.id.tvv_title_song:
			hrl_music.setVisibility(View.VISIBLE);
			hrl_singer.setVisibility(View.GONE);
			hrl_album.setVisibility(View.GONE);

			case_flag = 1;
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 结果不为0时重新加载收藏列表
		if (resultCode != Activity.RESULT_CANCELED) {
			getFavorite(userId);
		}
		
	}

	/**
	 * Unlike get_songs_list, this replaces the song list instead of appending to it, resets the
	 * paging counters and sets the adapter on hrl_music again. The singer and album lists are left
	 * as they are.
	 */
	private void getFavorite(String userId) {
		ApiBuildMap buildMap = new ApiBuildMap(
				"collectList");
		buildMap.put("typeid", "1");
		buildMap.put("userid", userId);
		buildMap.put("rowNum", "1"); // 请求页数
		buildMap.put("selCount", "25"); // 请求每页条目数

		String url = ApiUtils.buildApi(buildMap,"http://api.musicapp.example/api/momusic/getInfo/mycollect.do?");
		showLoadingDialog();
		StaticHttpClient.get(url, null, new JsonHttpResponseHandler(false) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);

				dismissLoadingDialog();
				// the list is cleared only when the server answers; paging starts again from the first page
				list.clear();
				curposition = 24;
				pageIndex = 1;

				JSONObject response = EncryptionUtil
						.parseResponse(responseString);
				try {
					if (response.getString("state").equals("1")) {
						JSONArray jsonObjs = ApiUtils.getBody(response);

						BeJson<Music> beJson = BeJsonBuilder
								.builder(Music.class);
						List<Music> dataList = beJson.bejsonArray(jsonObjs);

						list.addAll(dataList);
						noImgAdapter.setItemContent(list);
						noImgAdapter.notifyDataSetChanged(); // 很重要一点,
																// 通知Listview更新
						hrl_music.setAdapter(noImgAdapter);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * Loads one page. On state "1" it empties the two lists that typeid does not name, parses the
	 * body into objects of clazz and appends them to data, so song pages pile up across calls.
	 * Other states and parse errors leave every list as it was.
	 */
	private <T> void onLoad(String url, final NormalListAdapter<T> adapter,
			final Class<T> clazz, final List<T> data, final String typeid) {
		StaticHttpClient.get(url, null, new JsonHttpResponseHandler(false) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);

				dismissLoadingDialog();

				JSONObject response = EncryptionUtil
						.parseResponse(responseString);
				Log.d("收藏",response.toString());
				try {
					if (response.getString("state").equals("1")) {

						if (typeid == "1") {
							singerList.clear();
							albumList.clear();
						} else if (typeid == "2") {
							list.clear();
							albumList.clear();
						}else{
							list.clear();
							singerList.clear();
						}
						/*
						 * typeid 1加载音乐 2 singerList 其他 albumList
						 */

						JSONArray jsonObjs = ApiUtils.getBody(response);

						BeJson<T> beJson = BeJsonBuilder.builder(clazz);
						List<T> dataList = beJson.bejsonArray(jsonObjs);

						data.addAll(dataList);

						Log.d("sssss", dataList.toString());
						adapter.notifyDataSetChanged(); // 很重要一点,
															// 通知Listview更新
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// a song page that fails is asked again at the next scroll to the end
				if (data == list) {
					curposition -= 25;
					pageIndex -= 1;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The JSON-object failure is passed on to the string version, so both failure
				// paths share the rollback.
				onFailure(statusCode, headers, (String) null, throwable);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success or failure, so the loading dialog closes even when
				// no success callback arrives.
				dismissLoadingDialog();
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}


	/**
	 * Binds album rows, each with a visible cancel button that removes that album through
	 * cancel_Album_Collect. A position past itemContent is drawn from an empty Album instead of
	 * throwing.
	 */
	public class CollectAlbumListAdapter extends NormalListAdapter<Album> {

		String tag;
		Typeface mFont;

		public CollectAlbumListAdapter(Context context, List<Album> albums,
				String tag) {
			super(context, albums);
			this.tag = tag;
			mFont = MongolFont.getmongolFont(context);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Message msgs = new Message();
			Bundle b = new Bundle();
			b.putString("from", "load_album");
			b.putInt("position", position);
			msgs.setData(b);

			ViewHolder viewHolder;
			// Newly inflated rows keep their child views in a ViewHolder tag, so recycled rows
			// skip those lookups. The cancel button is still looked up on every bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_album_list, null);
				viewHolder = new ViewHolder();
				viewHolder.author = (VerticalTextView) convertView
						.findViewById(R.id.txt_music_artist);
				viewHolder.author.setTypeface(mFont);
				viewHolder.headIcon = (ImageView) convertView
						.findViewById(R.id.img_music_icon);
				viewHolder.name = (VerticalTextView) convertView
						.findViewById(R.id.txt_music_title);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Album curalbum = new Album();
			if (position < itemContent.size()) {
				curalbum = itemContent.get(position);
			}

			final Album album = curalbum;
			viewHolder.author.setText(album.getSinger());
			viewHolder.name.setText(album.getName());
			// The button is stored in the activity field, which therefore holds the button of the
			// row bound most recently. The listener is set again on every bind, so a recycled row
			// cancels the album it now shows.
			cancel_collect_album_btn = (Button) convertView
					.findViewById(R.id.Album_cancel_btn);
			cancel_collect_album_btn.setVisibility(View.VISIBLE);
			cancel_collect_album_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					cancel_Album_Collect(album);
				}
			});

			ImageLoader.getInstance().displayImage(album.getImg(),
					viewHolder.headIcon, Define.options,
					new AnimateFirstDisplayListener());

			return convertView;
		}

		private class ViewHolder {
			public VerticalTextView author;
			public ImageView headIcon;
			public VerticalTextView name;
		}
	}

	/**
	 * Works like the album adapter but for singers, showing only name and image. Its cancel button
	 * calls cancel_Singer_Collect for the singer bound to that row.
	 */
	public class CollectSingerListAdapter extends NormalListAdapter<Singer> {

		String tag;
		Typeface mFont;

		public CollectSingerListAdapter(Context context, List<Singer> singers,
				String tag) {
			super(context, singers);
			this.tag = tag;
			mFont = MongolFont.getmongolFont(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Message msgs = new Message();
			Bundle b = new Bundle();
			b.putString("from", "load_singer");
			b.putInt("position", position);
			msgs.setData(b);

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_singer_list, null);

				viewHolder = new ViewHolder();
				viewHolder.headIcon = (ImageView) convertView
						.findViewById(R.id.img_icon);
				viewHolder.name = (VerticalTextView) convertView
						.findViewById(R.id.txt_title);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Singer curSinger = new Singer();
			if (position < itemContent.size()) {
				curSinger = itemContent.get(position);
			}

			final Singer singer = curSinger;
			viewHolder.name.setText(singer.getName());

			cancel_collect_singer_btn = (Button) convertView
					.findViewById(R.id.cancel_collect_btn);
			cancel_collect_singer_btn.setVisibility(View.VISIBLE);
			cancel_collect_singer_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					
					cancel_Singer_Collect(singer);

				}
			});

			ImageLoader.getInstance().displayImage(singer.getImg(),
					viewHolder.headIcon, Define.options,
					new AnimateFirstDisplayListener());

			return convertView;
		}

		private class ViewHolder {
			public ImageView headIcon;
			public VerticalTextView name;
		}
	}

	/**
	 * It is created with the no-argument constructor in onCreate, so it uses the main thread's
	 * Looper and changes the paging counters on that thread.
	 */
	public class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			// A page loads only when a "load_song" message names exactly the row at curposition.
			// With curposition 24, a message for row 24 moves it to 49, sets pageIndex to 2 and
			// requests page 2; later messages for row 24 no longer match.
			if (b.getString("from").equals("load_song")) {
				int position = b.getInt("position");

				if (curposition == position) {
					curposition = curposition + 25;
					pageIndex = pageIndex + 1;
					get_songs_list(String.valueOf(pageIndex));
				}

			}
		}

	}


	/**
	 * On state "1" the item is removed with List.remove(Object), which drops the first element
	 * equal to it, and the adapter redraws. Other states, and failures, leave the list as it was.
	 */
	private <T> void delFavorite(String url,
			final NormalListAdapter<T> adapter, final List<T> data, final T item) {
		StaticHttpClient.get(url, null, new JsonHttpResponseHandler(false) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				JSONObject response = EncryptionUtil
						.parseResponse(responseString);
				try {
					if (response.getString("state").equals("1")) {
						data.remove(item);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
