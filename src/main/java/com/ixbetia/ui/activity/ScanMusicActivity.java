/*
 * Lists songs from the local database in a horizontal list and plays the one tapped. The scan
 * button shows a loading dialog and starts SearchFileThread, which gathers music files, toasts a
 * count and posts to the static mHandler. Any message to mHandler reloads the list from the
 * database through updateList. context, db, list and the adapter are static fields shared across
 * instances, so onCreate has to set them before updateList or mHandler can work.
 */
package com.ixbetia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixbetia.R;
import com.ixbetia.adapter.NormalListAdapter;
import com.ixbetia.db.DbHelper;
import com.ixbetia.model.Music;
import com.ixbetia.util.InfoUtil;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.ScanDownFile;
import com.ixbetia.util.SysApplication;
import com.ixbetia.widget.HorizontalListView;
import com.ixbetia.widget.MiniPlayrBar;
import com.ixbetia.widget.TextViewVertical;
import com.ixbetia.widget.VerticalTextView;

import java.util.ArrayList;
import java.util.List;

public class ScanMusicActivity extends BasePlayerActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = "ScanMusicActivity";
	private Typeface mFont;
	private TextViewVertical title;
	private ImageView iv_back;
	private static Context context;
	private HorizontalListView lv;
	private static List<Music> list = new ArrayList<Music>();
	private ImageView scan_btn;
	private static DbHelper db;
	/**
	 * Any message, whatever its content, reloads the list; an exception thrown during the reload
	 * is caught and printed instead of reaching the looper.
	 */
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				updateList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private RelativeLayout mTitle;
	private static ScanListAdapter noImgAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_scan);
		context = this;
		db = new DbHelper(context);
		initView();
		// Fills the list from the database at once, before any scan is run.
		updateList();
	}

	@SuppressWarnings("static-access")
	private void initView() {
		mFont = MongolFont.getmongolFont(getBaseContext());
		title = (TextViewVertical) findViewById(R.id.tvv_title);
		title.setFont(mFont);
		title.setText(getString(R.string.scan_music));
		noImgAdapter = new ScanListAdapter(context);
		lv = (HorizontalListView) findViewById(R.id.scanlist);
		lv.setAdapter(noImgAdapter);
		lv.setOnItemClickListener(this);
		lv.setVisibility(View.VISIBLE);
		miniPlayrBar = (MiniPlayrBar) findViewById(R.id.miniPlay);
		miniPlayrBar.getBackground().setAlpha(
				getResources().getInteger(R.integer.title_alpha));
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		mTitle = (RelativeLayout) findViewById(R.id.header_lay);
		mTitle.getBackground().setAlpha(
				getResources().getInteger(R.integer.title_alpha));
		scan_btn = (ImageView) findViewById(R.id.scan_btn);
		scan_btn.setOnClickListener(this);
		
		SysApplication.getInstance().addActivity(this);
	}

	private View mView = null;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// mView remembers the last tapped row, so the previous highlight is reset to transparent
		// before the new row is coloured.
		if (mView != null) {
			mView.setBackgroundColor(getResources()
					.getColor(R.color.transparent));
		}
		view.setBackgroundColor(getResources().getColor(R.color.listview_bg));
		mView = view;
		try {
			// position indexes the static list, which updateList also hands to the adapter, so row
			// and song line up.
			Music music = list.get(position);
			playMusic(music);
		} catch (Exception e) {
			InfoUtil.setException(TAG, "onItemClick()", e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.scan_btn:
			showLoadingDialog();
			SearchFileThread searchMp3 = new SearchFileThread();
			searchMp3.start();
			searchMp3.interrupt();
			break;
		default:
			break;
		}
	}

	private class SearchFileThread extends Thread {
		@Override
		public void run() {
			try {
				String mountState = Environment.getExternalStorageState();
				// With storage mounted the files come from getMusicData; otherwise getMediaList is
				// used and its result is written to the database with addLocalSong.
				if (mountState.equals(Environment.MEDIA_MOUNTED)) {
					list_song = ScanDownFile.getMusicData(ScanMusicActivity.this);
				} else {
					list_song = ScanDownFile
							.getMediaList(ScanMusicActivity.this);
					db.addLocalSong(list_song, 0);
				}
				// Builds the count message from two string resources around the size, e.g. 12
				// songs gives the "all" text, then 12, then the "add_music" text.
				String resultText = getString(R.string.all)
						+ list_song.size() + getString(R.string.add_music);
				dismissLoadingDialog();
				showLongToast(resultText);
				Message msg = mHandler.obtainMessage();
				msg.obj = resultText;
				msg.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private List<Music> list_song;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than cancel clears the history table and the in-memory list, then
		// redraws the now empty adapter.
		if (resultCode != RESULT_CANCELED) {
			db.removeAllHistoryList();
			list.clear();
			noImgAdapter.notifyDataSetChanged();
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

	/**
	 * Replaces the static list with the database's local songs and gives it to the adapter; the
	 * cast needs getLocalList to return an ArrayList.
	 */
	private static void updateList() {
		list = (ArrayList<Music>) db.getLocalList();
		noImgAdapter.setItemContent(list);
		noImgAdapter.notifyDataSetChanged();
	}

	private static class ViewHolder {
		public VerticalTextView author;
		public VerticalTextView name;
		public Button btn;

	}

	/**
	 * Starts from the static list and draws each song as vertical artist and title text, hiding
	 * the row's toggle button.
	 */
	public class ScanListAdapter extends NormalListAdapter<Music> {
		public ScanListAdapter(Context context) {
			super(context, ScanMusicActivity.list);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			Music music = itemContent.get(position);
			// A new row is inflated and its text colours set only once; recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_list_online_music_noimg, null);
				viewHolder = new ViewHolder();

				viewHolder.author = (VerticalTextView) convertView
						.findViewById(R.id.txt_music_artist);
				viewHolder.name = (VerticalTextView) convertView
						.findViewById(R.id.txt_music_title);
				viewHolder.name.setTextColor(context.getResources().getColor(
						R.color.list_title));
				viewHolder.author.setTextColor(context.getResources().getColor(
						R.color.list_desc));
				viewHolder.btn = (Button) convertView
						.findViewById(R.id.expandable_toggle_button);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.author.setText(music.getAuthor());
			viewHolder.name.setText(music.getName());
			viewHolder.btn.setVisibility(View.GONE);
			return convertView;
		}
	}
}
