/*
 * Lists previously played tracks, showing author and title in the Mongolian font and hiding each
 * row's toggle button. Every getView call also posts the bound position to SingerInfoActivity's
 * static handler, tagged from=load_song, but only while that handler is non-null. Rows are
 * recycled through convertView, with a ViewHolder holding their child views.
 */
package com.ixbetia.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixbetia.R;
import com.ixbetia.model.Music;
import com.ixbetia.ui.activity.SingerInfoActivity;
import com.ixbetia.util.MongolFont;
import com.ixbetia.widget.VerticalTextView;

import java.util.List;

public class HistoryMusicListImgAdapter extends NormalListAdapter<Music> {
	Typeface mFont;
	Music music;
	Context context;
	String userPhone;

	public HistoryMusicListImgAdapter(Context context, List<Music> musics , String userPhone) {
		super(context, musics);
		mFont = MongolFont.getmongolFont(context);
		this.context = context ;
		this.userPhone = userPhone;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//把当前显示的位置通知给页面
		Message msgs = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("from", "load_song");
		bundle.putInt("position", position);
		msgs.setData(bundle);
		if(SingerInfoActivity.myHandler!=null)
		{
			SingerInfoActivity.myHandler.sendMessage(msgs);
		}
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_list_online_music_noimg , null);
			viewHolder = new ViewHolder();

			
			viewHolder.author = (VerticalTextView) convertView.findViewById(R.id.txt_music_artist);
			// The typeface is applied only when a row is first inflated, and recycled rows keep
			// it.
			viewHolder.author.setTypeface(mFont);
			viewHolder.name = (VerticalTextView) convertView.findViewById(R.id.txt_music_title);
			viewHolder.name.setTypeface(mFont);
			viewHolder.btn = (Button) convertView.findViewById(R.id.expandable_toggle_button);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Stored in a field, so after each call it holds the most recently bound track rather than
		// any particular row's track.
		music = itemContent.get(position);
		viewHolder.author.setText(music.getAuthor());
		viewHolder.name.setText(music.getName());
		// Hidden on every bind, so rows in this list never show the toggle.
		viewHolder.btn.setVisibility(View.GONE);
		return convertView;
	}

	private static class ViewHolder {
		public VerticalTextView author;
		public VerticalTextView name;
		public Button btn;

	}
}
