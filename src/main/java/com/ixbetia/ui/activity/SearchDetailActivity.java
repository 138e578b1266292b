/*
 * Shows a list of songs, singers or albums for the word received from SearchActivity, loaded one
 * page at a time. onCreate reads mtext and ids from the intent, sends the first request through
 * getSearch, then builds the views and chooses the adapter and title by ids. Each successful
 * response appends parsed items to the list matching ids and refreshes its adapter. MyHandler asks
 * for the next 25-row page when a message reports the last loaded position. Tapping a row
 * highlights it and either plays the song or opens the singer or album page.
 */
package com.ixbetia.ui.activity;

import android.content.Context;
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
import com.ixbetia.R;
import com.ixbetia.adapter.OnlineAlbumListAdapter;
import com.ixbetia.adapter.OnlineMusicListNoImgAdapter;
import com.ixbetia.adapter.SingerListAdapter;
import com.ixbetia.api.BeJson;
import com.ixbetia.api.BeJsonBuilder;
import com.ixbetia.model.Album;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.model.Music;
import com.ixbetia.model.Singer;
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

/**
 * 搜索结果列表活动
 */
public class SearchDetailActivity extends BasePlayerActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String TAG = "SearchDetailActivity";
    private View mView = null;
    private Context context;
    /**
     * Only the list matching ids is filled. Items are appended page by page and never cleared, so
     * row positions stay stable for onItemClick.
     */
    private List<Music> musiclist = new ArrayList<Music>();
    private List<Album> albumlist = new ArrayList<Album>();
    private List<Singer> singerlist = new ArrayList<Singer>();
    private AsyncHttpClient httpClient = null;
    public OnlineMusicListNoImgAdapter noImgAdapter;
    public OnlineAlbumListAdapter albumListAdapter;
    public SingerListAdapter singerListAdapter;
    private HorizontalListView lv;
    /**
     * ids is the search type: 1 means songs, 2 means singers, and any other value means albums,
     * matching typeid from SearchActivity.
     */
    private int ids, selType;
    private TextViewVertical title, net_error;
    private String mtext;
    private ImageView iv_back;
    private RelativeLayout mTitle;
    /**
     * Page number sent as rowNum. It starts at 1 and grows by one after each parsed response, but
     * not after a failure, so a retry asks for the same page.
     */
    private int pageIndex = 1;
    /**
     * Row position whose report triggers the next page. It starts at 24, the last index of the
     * first 25-row page, then becomes 49, 74 and so on after each trigger. A failed request moves
     * it back by 25, so the same position can trigger again.
     */
    private int curposition = 24;
    /**
     * Public and static, so all instances share one field. It is replaced in onCreate and again in
     * each onResume, so the instance resumed last receives the paging messages.
     */
    public static MyHandler myHandler;

    Typeface mFont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_detail);

        // Applied to title and net_error in initView.
        mFont = MongolFont.getmongolFont(getBaseContext());

        context = this;

        httpClient = MusicApplication.getInstance().getHttpClient();

        Bundle bundle = getIntent().getExtras();
        mtext = bundle.getString("mtext");
        ids = bundle.getInt("ids");
        selType = bundle.getInt("");

        // getSearch only sends the request. The adapters its callbacks notify are created by
        // initView, which runs right after it.
        getSearch(ids, selType);
        initView();

        myHandler = new MyHandler();

    }

    private void initView() {
        title = (TextViewVertical) findViewById(R.id.tvv_title);
        title.setFont(mFont);
        net_error = (TextViewVertical) findViewById(R.id.net_error);
        net_error.setFont(mFont);
        noImgAdapter = new OnlineMusicListNoImgAdapter(context, musiclist,
                TAG);
        albumListAdapter = new OnlineAlbumListAdapter(context, albumlist, TAG);
        singerListAdapter = new SingerListAdapter(context, singerlist, TAG);

        lv = (HorizontalListView) findViewById(R.id.hslist);
        // Uses the same ids branching as the response callback and onItemClick, so the adapter
        // shown is always the one whose list gets filled.
        if (ids == 1) {
            lv.setAdapter(noImgAdapter);
            title.setText(getString(R.string.search_song));
        } else if (ids == 2) {
            lv.setAdapter(singerListAdapter);
            title.setText(getString(R.string.search_singer));
        } else {
            lv.setAdapter(albumListAdapter);
            title.setText(getString(R.string.search_album));
        }
        lv.setOnItemClickListener(this);
        lv.setVisibility(View.VISIBLE);

        miniPlayrBar = (MiniPlayrBar) findViewById(R.id.miniPlay);
        // The mini player bar and the header share the title_alpha transparency from resources.
        miniPlayrBar.getBackground().setAlpha(
                this.getResources().getInteger(R.integer.title_alpha));

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        mTitle = (RelativeLayout) this.findViewById(R.id.header_lay);
        mTitle.getBackground().setAlpha(
                this.getResources().getInteger(R.integer.title_alpha));
        SysApplication.getInstance().addActivity(this);
    }

    /**
     * Sends one page request for mtext of type ids, with 25 rows per page, and shows a loading
     * dialog that either callback dismisses.
     */
    private void getSearch(int ids, int selType) {
        ApiBuildMap builder = new ApiBuildMap("keywords_search");
        builder.put("keywords", mtext);
        builder.put("typeid", String.valueOf(ids));
        builder.put("rowNum", String.valueOf(pageIndex));
        builder.put("selCount", "25");
        builder.put("functionType", "android");

        // Combines the parameter map above with the base of the search endpoint to build the
        // request URL.
        String url = ApiUtils.buildApi(builder,
                "http://api.music.example/api/momusic/getInfo/search.do?");

        showLoadingDialog();

        StaticHttpClient.get(url, null, new JsonHttpResponseHandler(false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                dismissLoadingDialog();
                try {
                    JSONObject response = EncryptionUtil
                            .parseResponse(responseString);
                    String state = response.getString("state");
                    Log.d("", response.toString());
                    // A state of "1" marks a usable body. The ids test then picks the model class
                    // and list, and any ids other than 1 or 2 is parsed as albums. Any other state
                    // adds nothing.
                    if (ids == 1 && state.equals("1")) {
                        JSONArray jsonObjs = ApiUtils.getBody(response);
                        BeJson<Music> beJson = BeJsonBuilder
                                .builder(Music.class);
                        List<Music> dataList = beJson.bejsonArray(jsonObjs);
                        SearchDetailActivity.this.musiclist.addAll(dataList);
                        noImgAdapter.notifyDataSetChanged();
                    } else if (ids == 2 && state.equals("1")) {
                        JSONArray jsonObjs = ApiUtils.getBody(response);
                        BeJson<Singer> beJson = BeJsonBuilder
                                .builder(Singer.class);
                        List<Singer> dataList = beJson.bejsonArray(jsonObjs);
                        SearchDetailActivity.this.singerlist.addAll(dataList);
                        singerListAdapter.notifyDataSetChanged();
                    } else if (state.equals("1")) {
                        JSONArray jsonObjs = ApiUtils.getBody(response);
                        BeJson<Album> beJson = BeJsonBuilder
                                .builder(Album.class);
                        List<Album> dataList = beJson.bejsonArray(jsonObjs);
                        SearchDetailActivity.this.albumlist.addAll(dataList);
                        albumListAdapter.notifyDataSetChanged();
                    }
                    // Runs for any parsed response, including one whose state is not "1", but not
                    // when parsing throws JSONException.
                    ++pageIndex;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dismissLoadingDialog();
                showShortToast(R.string.net_err);
                // Undoes the step MyHandler took before this request, so the same last position
                // can start it again. Example: after the first next-page trigger curposition is
                // 49, and a failure sets it back to 24.
                curposition -= 25;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Forwards to the String overload with a null body; the cast selects that
                // overload. This way both kinds of failure dismiss the dialog, show the toast and
                // roll back curposition.
                onFailure(statusCode, headers, (String) null, throwable);
            }
        });
    }

    /**
     * Receives a row position in the message Bundle under the key position. Only an exact match
     * with curposition starts the next page, so repeated reports of the same position load that
     * page once.
     */
    public class MyHandler extends Handler {
        public MyHandler() {
        }

        public MyHandler(Looper L) {
            super(L);
        }

        // 列表滚动到当前页末尾时加载下一页
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position = msg.getData().getInt("position");
            if (curposition == position) {
                curposition += 25;
                getSearch(ids, selType);
            }
        }
    }

    /**
     * Only iv_back is registered with this listener, so any click here finishes the activity.
     */
    @Override
    public void onClick(View v) {
        this.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // mView holds the row highlighted last. It is reset to transparent before the new row is
        // highlighted, so at most one row shows listview_bg.
        if (mView != null) {
            mView.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
        }

        view.setBackgroundColor(getResources().getColor(R.color.listview_bg));
        mView = view;

        // position indexes the list matching ids, which is the list its adapter shows. Singer and
        // album rows pass their id and names to the detail screens under the extras keys used
        // below.
        if (ids == 1) {
            Music music = musiclist.get(position);
            playMusic(music);
        } else if (ids == 2) {
            String singerId = singerlist.get(position).getId();
            String singerName = singerlist.get(position).getName();

            Intent intent = new Intent(getApplicationContext(),
                    SingerInfoActivity.class);
            intent.putExtra("singer_id", singerId);
            intent.putExtra("singer_name", singerName);
            startActivity(intent);

        } else {
            String albumid = albumlist.get(position).getId();
            String albumName = albumlist.get(position).getName();
            String singerName = albumlist.get(position).getSinger();
            Intent intent = new Intent(getApplicationContext(),
                    AlbumInfoActivity.class);
            intent.putExtra("album_id", albumid);
            intent.putExtra("album_name", albumName);
            intent.putExtra("singer_name", singerName);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        myHandler = new MyHandler(); // the screen back in front pages its own list again

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
