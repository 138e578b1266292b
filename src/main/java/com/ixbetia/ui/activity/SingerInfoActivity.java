/*
 * Shows one singer's profile, songs and albums, all fetched by a single paged request keyed by the
 * singer id from the launching intent. getSingerDetail decodes the reply into a Singer header plus
 * Music and Album items. Those items are appended to the lists behind two horizontal list
 * adapters. The song and album tabs toggle which list is visible and set case_flag, which decides
 * whether an item tap plays a song or opens AlbumInfoActivity. Later pages are requested through
 * the static myHandler when a "load_song" message reports the tracked position. Header buttons
 * open the player, search and detail screens, and the share and play-all buttons act on the loaded
 * singer and songs.
 */
package com.ixbetia.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixbetia.R;
import com.ixbetia.adapter.NormalListAdapter;
import com.ixbetia.adapter.OnlineAlbumListAdapter;
import com.ixbetia.adapter.OnlineMusicListNoImgAdapter;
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

public class SingerInfoActivity extends BasePlayerActivity implements View.OnClickListener {
    private static final String TAG = "SingerInfoActivity";
    /**
     * Static and public so messages can reach this screen's handler from outside the instance.
     * This file assigns it in onCreate and again in onResume.
     */
    public static MyHandler myHandler;

    private static AsyncHttpClient httpClient = null;
    /**
     * A value of 1 means the song list is showing and 3 means the album list is showing.
     * itemClick_l uses it to choose the action, and any other value makes a tap only move the
     * highlight.
     */
    private int case_flag = 1;
    /**
     * Last tapped item view, kept so its highlight can be cleared when another item is tapped.
     */
    private View mView = null;
    /**
     * Page number sent as rowNum. It starts at 1 to match the first getSingerDetail call and moves
     * together with curposition.
     */
    private int pageIndex = 1;

    private HorizontalListView hlv_songlist, hlv_albumlist;
    private String singerId;
    private String singerName;
    private ImageView img_icon;
    private TextViewVertical name, type;
    private TextViewVertical tvv_song, tvv_album;
    private Singer singer = null;
    private OnlineMusicListNoImgAdapter onlineMusicListNoImgAdapter = null;
    private OnlineAlbumListAdapter onlineAlbumListAdapter = null;
    private List<Music> musicList = new ArrayList<Music>();
    private List<Album> albumList = new ArrayList<Album>();
    /**
     * Item position that triggers the next page: 24 at first, then 49, 74 and so on, since each
     * trigger adds 25 and each failed load subtracts 25.
     */
    private int curposition = 24;//下拉加载
    public ImageView singerinfo;
    private RelativeLayout mTitle;
    private Typeface mFont;
    private RelativeLayout mLoading;

    AdapterView.OnItemClickListener itemClick_l = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only one item is highlighted at a time: the previous view is reset to transparent
            // before the tapped view is coloured.
            if (mView != null) {
                mView.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
            view.setBackgroundColor(getResources().getColor(R.color.listview_bg));
            mView = view;
            switch (case_flag) {
                case 1:
                    // Positions at or beyond the current list size are ignored, so a tap cannot
                    // index past the loaded songs.
                    if (position < musicList.size()) {
                        Music music = musicList.get(position);
                        playMusic(music);
                    }
                    break;
                case 3:
                    if (position < albumList.size()) {
                        String albumId = albumList.get(position).getId();
                        String albumName = albumList.get(position).getName();
                        Intent intent = new Intent(SingerInfoActivity.this, AlbumInfoActivity.class);
                        intent.putExtra("album_id", albumId);
                        intent.putExtra("album_name", albumName);
                        // The album screen gets the singer name this screen received in its
                        // intent, not a name taken from the album record.
                        intent.putExtra("singer_name", singerName);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };
    View.OnClickListener list_change_L = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int vid = v.getId();
            switch (vid) {
                case R.id.tvv_song:
                    // Visibility and case_flag are switched together so taps always act on the
                    // list that is showing.
                    hlv_songlist.setVisibility(View.VISIBLE);
                    hlv_albumlist.setVisibility(View.GONE);
                    case_flag = 1;
                    break;
                case R.id.tvv_album:
                    hlv_songlist.setVisibility(View.GONE);
                    hlv_albumlist.setVisibility(View.VISIBLE);
                    case_flag = 3;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singer_info);
        // The font is loaded before initView because the title, type and tab views call setFont
        // there.
        mFont = MongolFont.getmongolFont(getBaseContext());
        singerId = getIntent().getStringExtra("singer_id");
        singerName = getIntent().getStringExtra("singer_name");
        initView();
        // Requests page 1. The loading overlay made visible in initView stays up until this
        // request succeeds or fails.
        getSingerDetail(1);
        myHandler = new MyHandler();
    }

    private void initView() {
        mLoading = (RelativeLayout) findViewById(R.id.loading_data_view);
        mLoading.setVisibility(View.VISIBLE);
        miniPlayrBar = (MiniPlayrBar) findViewById(R.id.miniPlay);
        miniPlayrBar.getBackground().setAlpha(getResources().getInteger(R.integer.title_alpha));
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(OnClickL);
        ImageView search_btn = (ImageView) findViewById(R.id.search_btn);
        search_btn.setOnClickListener(OnClickL);
        ImageView play_btn = (ImageView) findViewById(R.id.play_btn);
        play_btn.setOnClickListener(OnClickL);
        singerinfo = (ImageView) findViewById(R.id.singer_info_detail);
        singerinfo.setOnClickListener(OnClickL);
        mTitle = (RelativeLayout) findViewById(R.id.header_lay);
        mTitle.getBackground().setAlpha(getResources().getInteger(R.integer.title_alpha));

        // The adapters wrap the same musicList and albumList objects that later pages append to,
        // so notifyDataSetChanged is enough to show new rows without setting new adapters.
        onlineMusicListNoImgAdapter = new OnlineMusicListNoImgAdapter(this, musicList,
                "SingerInfoActivity");
        onlineAlbumListAdapter = new OnlineAlbumListAdapter(this, albumList, TAG);
        img_icon = (ImageView) findViewById(R.id.img_icon);
        name = (TextViewVertical) findViewById(R.id.tvv_title);
        name.setFont(mFont);
        // The title uses the name from the intent, so it shows before any data arrives.
        name.setText(getString(R.string.singer) + "" + singerName);
        type = (TextViewVertical) findViewById(R.id.type);
        type.setFont(mFont);
        ImageView btn_share = (ImageView) findViewById(R.id.btn_share);
        ImageView all_play = (ImageView) findViewById(R.id.all_play);

        img_icon.setOnClickListener(this);
        all_play.setOnClickListener(this);
        btn_share.setOnClickListener(this);

        tvv_song = (TextViewVertical) findViewById(R.id.tvv_song);
        tvv_song.setFont(mFont);
        // The tabs show plain labels until setSingerInfo appends the song and album counts.
        tvv_song.setText(getString(R.string.song) + "");
        tvv_song.getBackground().setAlpha(getResources().getInteger(R.integer.textview_bg_alpha));
        tvv_album = (TextViewVertical) findViewById(R.id.tvv_album);
        tvv_album.setFont(mFont);
        tvv_album.setText(getString(R.string.album) + "");
        tvv_album.getBackground().setAlpha(getResources().getInteger(R.integer.textview_bg_alpha));

        hlv_songlist = (HorizontalListView) findViewById(R.id.hlv_songlist);
        // Both lists share itemClick_l, and case_flag rather than the parent view tells which list
        // was tapped.
        hlv_songlist.setOnItemClickListener(itemClick_l);
        hlv_songlist.setAdapter(onlineMusicListNoImgAdapter);
        hlv_albumlist = (HorizontalListView) findViewById(R.id.hlv_albumlist);
        hlv_albumlist.setOnItemClickListener(itemClick_l);
        hlv_albumlist.setAdapter(onlineAlbumListAdapter);

        tvv_song.setOnClickListener(list_change_L);
        tvv_album.setOnClickListener(list_change_L);
        SysApplication.getInstance().addActivity(this);
    }

    private void getSingerDetail(int mPage) {
        ApiBuildMap map = new ApiBuildMap("GetCelebrityById");
        map.put("", singerId);
        // rowNum carries the page number and selCount asks for 30 rows per page.
        map.put("rowNum", String.valueOf(mPage));
        map.put("selCount", "30");
        // ApiUtils.buildApi joins the map entries onto this base address to form the request URL.
        String url = ApiUtils.buildApi(map, "http://api.example/api/momusic/getInfo/mo_celebrity.do?");
        Log.i("request url is ===", url);
        StaticHttpClient.get(url, null, new JsonHttpResponseHandler(false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // The overlay is hidden on the first reply, success or failure, and later page
                // requests do not show it again.
                mLoading.setVisibility(View.GONE);
                try {
                    JSONObject response = EncryptionUtil.parseResponse(responseString);
                    // Parsing runs only when the decoded state is "1". A missing key or wrong type
                    // jumps to the JSONException catch, and anything already appended before that
                    // point stays in the lists.
                    if (response.getString("state").equals("1")) {
                        JSONObject data = response.getJSONObject("data");
                        JSONArray information = data.getJSONArray("information");
                        // Only the first information entry is used as the singer header, and an
                        // empty array leaves the previous singer in place.
                        if (information.length() > 0) {
                            BeJson<Singer> beJson = BeJsonBuilder.builder(Singer.class);
                            singer = beJson.bejson(information.getJSONObject(0));
                            if (singer != null) {
                                setSingerInfo();
                            }
                        }
                        JSONArray song = data.getJSONArray("songlist");
                        BeJson<Music> songBejson = BeJsonBuilder.builder(Music.class);
                        List<Music> curlist = songBejson.bejsonArray(song);
                        // Each page is appended rather than replacing the list, so the song and
                        // album lists grow as pages arrive.
                        musicList.addAll(curlist);
                        onlineMusicListNoImgAdapter.notifyDataSetChanged();

                        JSONArray album = data.getJSONArray("");
                        BeJson<Album> albumBejson = BeJsonBuilder.builder(Album.class);
                        albumList.addAll(albumBejson.bejsonArray(album));
                        onlineAlbumListAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Fills the header from the parsed singer. ImageLoader loads the image asynchronously,
            // and the song and album counts are appended to the tab labels.
            private void setSingerInfo() {
                ImageLoader.getInstance().displayImage(singer.getImg(), img_icon, Define.options,
                        new AnimateFirstDisplayListener());
                type.setText(getString(R.string.type) + "" + singer.getType());
                tvv_song.setText(getString(R.string.song) + "" + singer.getSongs_count() + "");
                tvv_album.setText(getString(R.string.album) + "" + singer.getAlbums_count() + "");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                mLoading.setVisibility(View.GONE);
                // Undoes the step that MyHandler made before requesting a page, so the same
                // position can ask for that page again. After a failed first page, curposition
                // becomes -1 and pageIndex 0.
                curposition -= 25;
                pageIndex -= 1;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The JSON-body failure variant forwards to the string variant so both paths hide
                // the overlay and roll back the page counters.
                onFailure(statusCode, headers, (String) null, throwable);
            }
        });
    }

    private <T> void onLoad(String url, NormalListAdapter<T> adapter, Class<T> clazz, List<T> list) {
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy.........");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause.........");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume.........");
        super.onResume();
        myHandler = new MyHandler(); // the screen back in front pages its own list again
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart.........");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop.........");
        super.onStop();
    }

    @Override
    protected void onRestart() {
        Log.i(TAG, "onRestart.........");
        super.onRestart();
    }

    @Override
    public void finish() {
        Log.i(TAG, "finish.........");
        super.finish();
    }

    // 点击事件
    private View.OnClickListener OnClickL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.play_btn:
                    Intent intent = new Intent(SingerInfoActivity.this, PlayMusicAcitvity.class);
                    startActivity(intent);
                    break;
                case R.id.search_btn:
                    Intent searchIntent = new Intent(SingerInfoActivity.this,
                            SearchMusicActivity.class);
                    startActivity(searchIntent);
                    break;
                case R.id.singer_info_detail:
                    // Detail opens only once a singer has loaded, with flag 1 and the singer's
                    // detail text.
                    if (singer != null) {
                        Intent detailIntent = new Intent(SingerInfoActivity.this, DetailNewActivity
                                .class);
                        int flag = 1;
                        String singer_detailed = singer.getDetail();
                        detailIntent.putExtra("flag", flag);
                        detailIntent.putExtra("detail_text", singer_detailed);
                        detailIntent.putExtra("singerid", singerId);
                        startActivity(detailIntent);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                // Sharing needs the loaded singer, so taps before the first successful reply do
                // nothing.
                if (singer != null) {
                    ShareManager.getInstance().shareSinger(singer, SingerInfoActivity.this);
                }
                break;
            case R.id.all_play:
                // Play-all needs at least one loaded song and hands the whole current list to
                // addMusic2PlayList.
                if (musicList != null && musicList.size() > 0) {
                    addMusic2PlayList(musicList);
                }
                break;
        }
    }

    /**
     * Sends a collect request for the given singer and phone with typeid 2 and identityid 1. A
     * decoded state of "1" shows the collected toast, and any other state shows the
     * already-collected toast.
     */
    public void singerMycollect(String phone, String singerid) {
        ApiBuildMap map = new ApiBuildMap("collectByPhone");
        map.put("", singerid);
        map.put("phone", phone);
        map.put("typeid", "2");
        map.put("identityid", "1");
        String url = ApiUtils.buildApi(map, "http://api.example/api/momusic/getInfo/mycollect.do?");
        StaticHttpClient.get(url, null, new JsonHttpResponseHandler(false) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                dismissLoadingDialog();
                JSONObject object = EncryptionUtil.parseResponse(responseString);
                try {
                    if (object.getString("state").equals("1")) {
                        showShortToast(R.string.collect_success);
                    } else {
                        showShortToast(R.string.hascollect);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Receives page-load messages on the thread it was created on and acts only on bundles whose
     * "from" value is "load_song".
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
            if (b.getString("from").equals("load_song")) {
                int position = b.getInt("position");
                // Only the exact tracked position triggers a load, so repeated reports of an old
                // position are ignored. For example, position 24 raises curposition to 49 and
                // pageIndex to 2, then requests page 2.
                if (curposition == position) {
                    curposition += 25;
                    pageIndex += 1;
                    getSingerDetail(pageIndex);
                }

            }
        }
    }
}
