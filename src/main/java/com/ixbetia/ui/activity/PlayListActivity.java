/*
 * Lists the tracks of the playlist held by MusicApplication and lets the user play one, remove
 * one, or remove all. onCreate builds the views, reads the optional "playmusic_intent_name" extra
 * and takes the track list from fetchPlaylist(), keeping an empty list when that returns null.
 * Each row's delete button calls db.removePlayList and removes the track from the in-memory
 * playlist, first skipping to the next track when it is the selected one. The delete-all button
 * opens DialogActivity, and onActivityResult clears everything for any result except
 * RESULT_CANCELED. Both emptying paths stop playback through MainActivity's play event and reset
 * the mini player bar.
 */
package com.ixbetia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixbetia.R;
import com.ixbetia.adapter.NormalListAdapter;
import com.ixbetia.config.Define;
import com.ixbetia.model.Music;
import com.ixbetia.model.Playlist;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.SysApplication;
import com.ixbetia.widget.HorizontalListView;
import com.ixbetia.widget.MiniPlayrBar;
import com.ixbetia.widget.TextViewVertical;
import com.ixbetia.widget.VerticalTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放列表
 * 
 */
public class PlayListActivity extends BasePlayerActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener
{
	private Typeface mFont;
	private Playlist fetchPlaylist;
	private final String TAG = "PlayListActivity";
	private PlayListAdapter mAdapter = null;
	/**
	 * Starts empty and is swapped for the playlist's own track list in onCreate, so the adapter
	 * and the deletions work on that list.
	 */
	private List<Music> musics = new ArrayList<Music>();// 音乐数据
	private Intent mIntent;
	/**
	 * Compared with "playmusic_intent_name_playmusic" by the back icon to decide whether RESULT_OK
	 * is returned.
	 */
	private String mIntentName = null;
	private HorizontalListView mListView = null;
	private RelativeLayout mTitle;
	/**
	 * The highlighted row; it is cleared back to transparent whenever a track is deleted.
	 */
	private View mView = null;
	private ImageView mBack, mDelete;// 返回, 全部删除
	/**
	 * 初始化视图
	 */
	private void initView()
	{
		mFont=MongolFont.getmongolFont(getBaseContext());
		TextViewVertical title = (TextViewVertical) findViewById(R.id.tvv_title);
		title.setFont(mFont);
		title.setText(getString(R.string.playlist));
		mListView = (HorizontalListView) findViewById(R.id.list_play);
		miniPlayrBar = (MiniPlayrBar) findViewById(R.id.miniPlay);
		miniPlayrBar.getBackground().setAlpha(
				getResources().getInteger(R.integer.title_alpha));
		mTitle = (RelativeLayout) findViewById(R.id.header_lay);
		mTitle.getBackground().setAlpha(
				getResources().getInteger(R.integer.title_alpha));
		mBack = (ImageView) findViewById(R.id.iv_back);
		mDelete = (ImageView) findViewById(R.id.deleteall_btn);
		mListView.setOnItemClickListener(this);
		mBack.setOnClickListener(this);
		mDelete.setOnClickListener(this);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_list);
		// initView must run first because the adapter is attached to mListView, which initView
		// looks up.
		initView();
		mIntent = getIntent();
		if (mIntent != null)
		{
			mIntentName = mIntent.getStringExtra("playmusic_intent_name");
		}
		fetchPlaylist = MusicApplication.getInstance().fetchPlaylist();
		if (fetchPlaylist != null)
		{
			// When fetchPlaylist() returns null, musics stays the empty list created with the
			// field.
			musics = fetchPlaylist.getPlaylist();
		}
		// The adapter is given musics as it is at this point, after the playlist list has been
		// taken.
		mAdapter = new PlayListAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 点击音乐列表后播放歌曲
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		if (mView != null)
		{
			mView.setBackgroundColor(getResources().getColor(
					R.color.transparent));
		}
		view.setBackgroundColor(getResources().getColor(R.color.listview_bg));
		mView = view;
		// Position indexes musics directly, so the list and the adapter rows must stay in the same
		// order.
		playMusic(musics.get(position));
	}

	/**
	 * 删除播放列表中的音乐
	 */
	private void deletePlayList()
	{
		// An empty list shows a toast and opens no dialog, so onActivityResult is not reached from
		// this path.
		if (musics.size() <= 0)
		{
			showShortToast(R.string.no_tracks);
		}
		else
		{
			Intent i = new Intent(this, DialogActivity.class);
			i.putExtra("From", "playlist");
			// The "From" extra set to "playlist" is passed to DialogActivity; its result comes
			// back through onActivityResult.
			startActivityForResult(i, Define.PLAYMLIST_INTENT_REQUESTCODE);

		}
	}

	/**
	 * 按钮被点击
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_back:
				// 如果是被控制界面传来则返回
				if (mIntentName != null
						&& mIntentName
								.equals("playmusic_intent_name_playmusic"))
				{
					// Only this caller gets RESULT_OK from the back icon; otherwise the activity
					// finishes with whatever result was set before.
					setResult(RESULT_OK);
				}
				finish();
				break;
			case R.id.deleteall_btn:
				deletePlayList();
				break;
			default:
				break;
		}
	}

	/**
	 * 按返回键时设置返回结果
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The hardware back key sets RESULT_OK for every caller, unlike the back icon, and
			// then lets the default handling finish the activity.
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 删除播放列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked: any result other than RESULT_CANCELED clears the stored
		// and in-memory lists, stops playback and resets the mini bar.
		if (resultCode != RESULT_CANCELED)
		{
			db.removeAllPlayList();
			MainActivity.getPlayEvent().openPlaylist(null);
			MainActivity.getPlayEvent().stop();
			miniPlayrBar.defaultMusicInfo();
			musics.clear();
			mAdapter.notifyDataSetChanged();

		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * 适配器
	 */
	public class PlayListAdapter extends NormalListAdapter<Music>
	{
		/**
		 * Caches one inflated row per position and ignores convertView, so each position is
		 * inflated only once and then rebound with fresh text.
		 */
		SparseArray<View> lmap = new SparseArray<View>();

		public PlayListAdapter(Context context)
		{
			super(context, musics);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final int musicId;
			Music gdm = itemContent.get(position);
			final int fposition = position;
			musicId = gdm.getId();
			View itemView = null;
			ViewHolder holder;
			// After a deletion the positions shift, but the cached view is reused at its position
			// and its texts and delete listener are set again below.
			if (lmap.get(position) == null)
			{
				itemView = inflater.inflate(R.layout.item_play_list,null);
				holder = new ViewHolder();
				holder.textV_title = (VerticalTextView) itemView.findViewById(R.id.txt_music_title);
				holder.textV_sub = (VerticalTextView) itemView.findViewById(R.id.txt_music_artist);
				holder.textV_title.setTextColor(context.getResources().getColor(R.color.list_title));
				holder.textV_sub.setTextColor(context.getResources().getColor(R.color.list_desc));
				holder.delete = (Button) itemView.findViewById(R.id.item_play_list_delete);
				lmap.put(position, itemView);
				itemView.setTag(holder);
			}
			else
			{
				itemView = lmap.get(position);
				holder = (ViewHolder) itemView.getTag();
			}
			String author = gdm.getAuthor();
			// A null or blank author, such as "  ", is shown as the unknown string.
			if (author == null || "".equals(author.trim()))
			{
				author = context.getString(R.string.unknown);
			}			
			holder.textV_sub.setText(author);
			holder.textV_title.setText(gdm.getName());
			// musicId and fposition are captured when the row is bound; each getView call replaces
			// the listener, so they follow the current data.
			holder.delete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 如果是删除当前选中的歌曲则调用下一首
					if (fetchPlaylist.getSelectedTrack().getId() == musicId)
					{
						MainActivity.getPlayEvent().next();
					}		
					// 移除数据库
					db.removePlayList(musicId);
					// 移除当前播放列表指定歌曲
					fetchPlaylist.remove(fposition);
					// musics is read again from the playlist after the removal so that the size
					// check below sees the new count.
					musics = fetchPlaylist.getPlaylist();
					mAdapter.notifyDataSetChanged();
					if (mView != null)
					{
						mView.setBackgroundColor(getResources().getColor(
								R.color.transparent));
					}

					// When the last track is removed, the playlist is closed, playback stops and
					// the mini bar goes back to its default text.
					if (musics.size() == 0)
					{
						MainActivity.getPlayEvent().openPlaylist(null);
						MainActivity.getPlayEvent().stop();
						miniPlayrBar.defaultMusicInfo();
					}
					showShortToast(R.string.Music_remove_toast);
				}

			});
			return itemView;
		}
	}

	/**
	 * Holds the row's views, stored as the row tag so that a cached row can be rebound without
	 * calling findViewById again.
	 */
	private static class ViewHolder
	{
		VerticalTextView textV_title;
		VerticalTextView textV_sub;
		Button delete;
	}
}
