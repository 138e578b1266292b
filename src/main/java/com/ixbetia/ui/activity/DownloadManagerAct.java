/*
 * Download manager screen with two horizontal lists: songs already downloaded, read from the
 * database, and songs still downloading, polled from the application. The static case_flag records
 * which tab is shown (1 downloaded, 2 downloading) and so decides what a list tap does. On the
 * downloaded tab a tap plays the song, and each row's menu button opens ReminderActivity, whose
 * non-cancel result reloads the list. The downloading tab asks the download service to load its
 * items, then rebuilds the adapter every 1.5 seconds; a tap pauses, resumes or retries an item by
 * sending a command to DownLoadMongolMusic.
 */
package com.ixbetia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixbetia.R;
import com.ixbetia.adapter.DowningAdapter;
import com.ixbetia.adapter.NormalListAdapter;
import com.ixbetia.config.Define;
import com.ixbetia.db.DbHelper;
import com.ixbetia.down.ContentValue;
import com.ixbetia.down.DowningMusicItem;
import com.ixbetia.model.Music;
import com.ixbetia.service.DownLoadMongolMusic;
import com.ixbetia.util.AnimateFirstDisplayListener;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.SysApplication;
import com.ixbetia.widget.HorizontalListView;
import com.ixbetia.widget.MiniPlayrBar;
import com.ixbetia.widget.TextViewVertical;
import com.ixbetia.widget.VerticalTextView;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagerAct extends BasePlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    // 1: 已下载列表, 2: 下载中列表
    private static int case_flag = 1;
    private TextViewVertical downed, downing, title;
    private Typeface mFont;
    private MusicApplication musicApplication;
    private DowningAdapter downingAdapter;
    private DownloadAdapter downedAdapter;
    private HorizontalListView hlv_downinglist, hlv_downedlist;

    /**
     * Replaced on every polling tick; onItemClick indexes whatever list the last tick stored.
     */
    private List<DowningMusicItem> downingItems = new ArrayList<DowningMusicItem>();
    private List<Music> downedItems = new ArrayList<Music>();
    /**
     * Row last highlighted by onItemClick, reset to transparent on the next tap.
     */
    private View mView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_downmanager);
        mFont = MongolFont.getmongolFont(getBaseContext());
        musicApplication = MusicApplication.getInstance();

        initView();
        // Loads the tab chosen by case_flag; the click listeners set here were already set in
        // initView.
        if (case_flag == 1) {
            hlv_downedlist.setOnItemClickListener(this);
            refresh();
        } else {
            downingData();
            hlv_downinglist.setOnItemClickListener(this);
        }

        SysApplication.getInstance().addActivity(this);
    }

    private void initView() {
        miniPlayrBar = (MiniPlayrBar) findViewById(R.id.miniPlay);
        // The mini player bar and both tab labels take their background alpha from integer
        // resources.
        miniPlayrBar.getBackground().setAlpha(getResources().getInteger(R.integer.title_alpha));
        ImageView back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        downed = (TextViewVertical) findViewById(R.id.tvv_downed);
        downing = (TextViewVertical) findViewById(R.id.tvv_downing);
        title = (TextViewVertical) findViewById(R.id.tvv_title);
        downed.setFont(mFont);
        downed.setText(getString(R.string.downed));
        downed.getBackground().setAlpha(getResources()
                .getInteger(R.integer.textview_bg_alpha));
        downing.setFont(mFont);
        downing.setText(getString(R.string.downing));
        downing.getBackground().setAlpha(getResources()
                .getInteger(R.integer.textview_bg_alpha));
        title.setFont(mFont);
        title.setText(getString(R.string.downmanager));
        hlv_downedlist = (HorizontalListView) findViewById(R.id.hlv_downedlist);// 已下列列表
        hlv_downedlist.setOnItemClickListener(this);
        hlv_downinglist = (HorizontalListView) findViewById(R.id.hlv_downinglist);// 下载中列表
        hlv_downinglist.setOnItemClickListener(this);
        downed.setOnClickListener(this);
        downing.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tvv_downed:
                // Tapping a tab also switches case_flag, which onItemClick reads to choose between
                // playing a song and controlling a download.
                case_flag = 1;
                refresh();
                break;
            case R.id.tvv_downing:
                // Every call posts the polling runnable again; removeCallbacks in onDestroy
                // removes every pending post of it.
                downingData();
                case_flag = 2;
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the 1.5-second polling loop, which would otherwise keep reposting itself after the
        // screen is gone.
        handler.removeCallbacks(runnable);
        case_flag = 1;
    }


    /**
     * Adapter for the downloaded tab. It keeps each inflated row in lmap by position instead of
     * using convertView, so a position is inflated once and the same view is returned on later
     * calls.
     */
    class DownloadAdapter extends NormalListAdapter<Music> {
        SparseArray<View> lmap = new SparseArray<View>();
        private DbHelper mDbHelper = null;
        private Context activity = null;
        private Typeface mFont;

        public DownloadAdapter(Context context, List<Music> item) {
            super(context, item);
            activity = context;
            mFont = MongolFont.getmongolFont(context
                    .getApplicationContext());
            mDbHelper = new DbHelper(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            final Music music = itemContent.get(position);

            // The convertView passed in is ignored; only the lmap cache decides whether to
            // inflate.
            if (lmap.get(position) == null) {
                convertView = inflater.inflate(R.layout.item_list_online_music, null);
                viewHolder = new ViewHolder();
                viewHolder.author = (VerticalTextView) convertView
                        .findViewById(R.id.txt_music_artist);
                viewHolder.author.setTypeface(mFont);
                viewHolder.name = (VerticalTextView) convertView
                        .findViewById(R.id.txt_music_title);
                viewHolder.name.setTypeface(mFont);
                viewHolder.btn_window = (Button) convertView
                        .findViewById(R.id.expandable_toggle_button);
                viewHolder.mHeadImg = (ImageView) convertView
                        .findViewById(R.id.img_music_icon);
                lmap.put(position, convertView);
                convertView.setTag(viewHolder);
            } else {
                convertView = lmap.get(position);
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Text and image are rebound on every call, so a cached row still shows whatever Music
            // now sits at its position after setItemContent.
            viewHolder.author.setText(music.getAuthor());
            viewHolder.name.setText(music.getName());

            ImageLoader.getInstance().displayImage(music.getImg(),
                    viewHolder.mHeadImg, Define.options,
                    new AnimateFirstDisplayListener());

            // The menu button opens ReminderActivity in download mode with this song; its result
            // comes back through onActivityResult.
            viewHolder.btn_window.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(DownloadManagerAct.this,
                            ReminderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("local_intent_name",
                            "local_intent_name_download");
                    bundle.putSerializable("music", music);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, Define.DOWNLOAD_INTENT_REQUESTCODE);
                }

            });

            return convertView;
        }

    }

    private static class ViewHolder {
        private ImageView mHeadImg;
        public VerticalTextView name;
        public VerticalTextView author;
        public Button btn_window;
    }

    /**
     * Shows the downloaded list, hides the other one, and rebuilds its adapter from the database's
     * download list.
     */
    private void refresh() {
        hlv_downedlist.setVisibility(View.VISIBLE);
        hlv_downinglist.setVisibility(View.GONE);
        downedItems = db.getDownList();
        downedAdapter = new DownloadAdapter(DownloadManagerAct.this, downedItems);
        hlv_downedlist.setAdapter(downedAdapter);
        downedAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the download service, through getServerIntent, to load its item list, then starts
     * polling 1500 ms later.
     */
    private void downingData() {
        hlv_downedlist.setVisibility(View.GONE);
        hlv_downinglist.setVisibility(View.VISIBLE);

        Intent intent = getServerIntent();
        Bundle bundle = new Bundle();
        // 10: 获取下载列表
        bundle.putInt("musicdown_servicetype", ContentValue.START_DOWNLOAD_LOADITEM);
        intent.putExtras(bundle);
        startService(intent);
        handler.postDelayed(runnable, 1500);
    }

    private Handler handler = new Handler();
    // 定时刷新下载中列表
    private Runnable runnable = new Runnable() {
        public void run() {
            // Reads the application's current download items, rebuilds the adapter from them and
            // reschedules itself, so it runs every 1500 ms until removed.
            downingItems = musicApplication.getDownloadItems();
            downingAdapter = new DowningAdapter(DownloadManagerAct.this, hlv_downinglist, downingItems);
            downingAdapter.setMusic(downingItems);
            downingAdapter.notifyDataSetChanged();
            handler.postDelayed(this, 1500);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only one row is highlighted at a time: the previous row goes transparent before the
        // tapped one is coloured.
        if (mView != null) {
            mView.setBackgroundColor(this.getResources().getColor(R.color.transparent));
        }
        view.setBackgroundColor(this.getResources().getColor(R.color.listview_bg));
        mView = view;

        if (case_flag == 1) {
            // Plays the song at the tapped position of the downloaded list.
            playMusic(downedItems.get(position));
        } else {
            hlv_downedlist.setVisibility(View.GONE);
            hlv_downinglist.setVisibility(View.VISIBLE);


            DowningMusicItem musicItem = downingItems.get(position);
            Intent intent = new Intent(DownloadManagerAct.this, DownLoadMongolMusic.class);

            // A downloading item becomes suspended and sends the suspend command. A suspended or
            // failed item becomes waiting and sends the start command, with a retry toast for
            // failed ones. For any other state no service type is added, yet the item is still
            // registered and the service is still started.
            switch (musicItem.getDownloadState()) {
                case ContentValue.DOWNLOAD_STATE_DOWNLOADING: // 停止下载
                    musicItem.setDownloadState(ContentValue.DOWNLOAD_STATE_SUSPEND);
                    intent.putExtra("musicdown_servicetype", ContentValue.DOWNLOAD_STATE_SUSPEND);
                    break;
                case ContentValue.DOWNLOAD_STATE_SUSPEND: // 继续下载
                    intent.putExtra("musicdown_servicetype", ContentValue.DOWNLOAD_STATE_START);
                    musicItem.setDownloadState(ContentValue.DOWNLOAD_STATE_WATTING);
                    break;
                case ContentValue.DOWNLOAD_STATE_FAIL: // 下载出错，重新下载
                    musicItem.setDownloadState(ContentValue.DOWNLOAD_STATE_WATTING);
                    intent.putExtra("musicdown_servicetype", ContentValue.DOWNLOAD_STATE_START);
                    showShortToast(R.string.tryagaindown);
                    break;
            }
            // The chosen item is handed to MusicApplication before the service is started with the
            // command.
            MusicApplication.getInstance().setStopOrStartDownloadMusicItem(musicItem);
            startService(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED, whatever the request code, reloads the downloaded
        // list from the database, reattaches the adapter and shows the removal toast.
        switch (resultCode) {
            case RESULT_CANCELED:
                break;
            default:
                downedItems = db.getDownList();
                downedAdapter.setItemContent(downedItems);
                downedAdapter.notifyDataSetChanged();
                hlv_downedlist.setAdapter(downedAdapter);
                showShortToast(R.string.Music_remove_toast);
                break;
        }
    }
}
