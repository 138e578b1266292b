/*
 * Shows the play history stored through DbHelper as a horizontal list, plays the tapped entry, and
 * clears the whole history after a confirmation dialog. onCreate builds the views and adapter
 * through initView, then loads the history from the database and hands it to the adapter. Tapping
 * a row highlights it and passes its Music to playMusic. The delete button opens DialogActivity,
 * and onActivityResult wipes both the database history and the in-memory list unless that dialog
 * was cancelled.
 */
package com.ixbetia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixbetia.R;
import com.ixbetia.adapter.NormalListAdapter;
import com.ixbetia.config.Define;
import com.ixbetia.db.DbHelper;
import com.ixbetia.model.Music;
import com.ixbetia.util.InfoUtil;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.SysApplication;
import com.ixbetia.widget.HorizontalListView;
import com.ixbetia.widget.MiniPlayrBar;
import com.ixbetia.widget.TextViewVertical;
import com.ixbetia.widget.VerticalTextView;

import java.util.ArrayList;
import java.util.List;

public class HistoryMusicActivity extends BasePlayerActivity implements
		AdapterView.OnItemClickListener,android.view.View.OnClickListener {
	public static final String TAG="HistoryMusicActivity";
	/**
	 * Starts empty so the adapter can be built in initView; onCreate then replaces it with the
	 * database list, and onItemClick and onActivityResult both work on whatever list it holds at
	 * that point.
	 */
	private List<Music> list = new ArrayList<Music>();
	/**
	 * Last tapped row, kept so the next tap can reset its background; null until the first tap.
	 */
	private View mView = null;
	private HorizontalListView lv;
	private ImageView iv_back;
	private HistoryListAdapter noImgAdapter;

	private ImageView mDelete;
	private Context context;
	private DbHelper db;
	private TextViewVertical net_error;
	private TextViewVertical title;
	private Typeface mFont;
	private RelativeLayout mTitle;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_history);
		context = this;
		// Must run before the adapter is used below, since initView is what creates noImgAdapter.
		initView();

		db = new DbHelper(context);
		// The adapter was built around the empty initial list, so the loaded history has to be
		// handed to it explicitly.
		list = db.getHistoryList();
		noImgAdapter.setItemContent(list);
	}
	/**
	 * 初始化控件
	 *
	 */
	private void initView() {
		mFont = MongolFont.getmongolFont(getBaseContext());
		title = (TextViewVertical) findViewById(R.id.tvv_title);
		title.setFont(mFont);
		title.setText(getString(R.string.history));
		net_error = (TextViewVertical) findViewById(R.id.net_error);
		net_error.setFont(mFont);
		noImgAdapter = new HistoryListAdapter(context, list);
		lv = (HorizontalListView) findViewById(R.id.hslist);
		lv.setAdapter(noImgAdapter);
		lv.setOnItemClickListener(this);
		lv.setVisibility(View.VISIBLE);

		miniPlayrBar=(MiniPlayrBar) findViewById(R.id.miniPlay);
		miniPlayrBar.getBackground().setAlpha(
				getResources().getInteger(R.integer.title_alpha));  //初始化miniplayerbar

		// 返回
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		mTitle = (RelativeLayout) findViewById(R.id.header_lay);
		mTitle.getBackground().setAlpha(getResources().getInteger(R.integer.title_alpha));
		//删除
		mDelete = (ImageView) findViewById(R.id.deleteall_btn);
		mDelete.setOnClickListener(this);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Only one row is highlighted at a time: the previously tapped row goes back to
		// transparent before the new one is coloured.
		if (mView != null) {
			mView.setBackgroundColor(getResources().getColor(
					R.color.transparent));
		}
		view.setBackgroundColor(getResources().getColor(R.color.listview_bg));
		mView = view;
		// A failure while reading the list or starting playback, such as a position past the end
		// of the list, is logged through InfoUtil instead of being thrown out of the click
		// handler.
		try {
			Music music= list.get(position);
			playMusic(music);
		} catch (Exception e) {
			InfoUtil.setException(TAG,"onItemClick()", e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				this.finish();
				break;
			case R.id.deleteall_btn:
				deleteHistoryList();
		}
	}


	private void  deleteHistoryList(){
		// Re-reads the history from the database rather than the in-memory list, so the empty
		// check reflects what is stored; this local name hides the field.
		List<Music> list =db.getHistoryList();
		if(list.size() <= 0){
			showShortToast(R.string.no_tracks);
		}else{
			Intent i = new Intent(HistoryMusicActivity.this,DialogActivity.class);
			i.putExtra("From","history");
			startActivityForResult(i, Define.HISTORYLIST_INTENT_REQUESTCODE);
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_CANCELED counts as confirmation. The requestCode is not
		// checked, so this reacts to every activity this screen starts for a result.
		if(resultCode != RESULT_CANCELED){
			db.removeAllHistoryList();
			list.clear();
			noImgAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * 适配器
	 *
	 */
	public class HistoryListAdapter extends NormalListAdapter<Music> {
		/**
		 * One inflated row per adapter position, kept for the adapter's lifetime. Because
		 * convertView is ignored, each position is inflated at most once, and the cache grows with
		 * the number of distinct positions shown.
		 */
		SparseArray<View> lmap = new SparseArray<View>();
		public HistoryListAdapter(Context context, List<Music> musics) {
			super(context, musics);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Music item = itemContent.get(position);
			View view;
			ViewHolder viewHolder;
			// On the first request for a position, the row's children are looked up once and
			// stored in a ViewHolder tag, so later requests skip findViewById.
			if (lmap.get(position) == null) {
				/**
				 * 加载一个新的布局
				 */
				view = inflater.inflate(R.layout.item_list_online_music_noimg,
						null);
				viewHolder = new ViewHolder();
				viewHolder.author = (VerticalTextView) view
						.findViewById(R.id.txt_music_artist);
				viewHolder.name = (VerticalTextView) view
						.findViewById(R.id.txt_music_title);
				viewHolder.name.setTextColor(context.getResources().getColor(R.color.list_title));
				viewHolder.author.setTextColor(context.getResources().getColor(R.color.list_desc));
				viewHolder.btn = (Button) view
						.findViewById(R.id.expandable_toggle_button);
				lmap.put(position, view);
				view.setTag(viewHolder);
			} else {
				/**
				 * 加载原来的布局，减少GC次数
				 */
				view = lmap.get(position);
				viewHolder = (ViewHolder) view.getTag();
			}
			// Texts are set on every call, cached row or not, so a row cached for position 3 shows
			// whichever Music is at position 3 now.
			viewHolder.author.setText(item.getAuthor());
			viewHolder.name.setText(item.getName());
			// The toggle button from the shared row layout is always hidden in this list.
			viewHolder.btn.setVisibility(View.GONE);

			return view;
		}
	}

	/**
	 * Holds a row's child views so that a cached row needs no further lookups.
	 */
	private static class ViewHolder {
		public VerticalTextView name;
		public VerticalTextView author;
		public Button btn;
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
