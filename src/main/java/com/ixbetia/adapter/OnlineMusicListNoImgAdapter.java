/*
 * Binds Music items into image-less rows of title and artist. Each getView sends a "load_song"
 * message with the position to the handler of SingerInfoActivity or SearchDetailActivity,
 * whichever the tag names. It then reuses the row view cached in lmap for that position or
 * inflates and caches a new one. The toggle button on every row opens DialogFActivity with that
 * row's Music, whatever the tag.
 */
package com.ixbetia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixbetia.R;
import com.ixbetia.model.Music;
import com.ixbetia.ui.activity.DialogFActivity;
import com.ixbetia.ui.activity.SearchDetailActivity;
import com.ixbetia.ui.activity.SingerInfoActivity;
import com.ixbetia.widget.VerticalTextView;

import java.util.List;

public class OnlineMusicListNoImgAdapter extends NormalListAdapter<Music> {
	
	Context context;
	/**
	 * Only "SingerInfoActivity" and "SearchDetailActivity" cause messages to be sent. Any other
	 * value sends nothing, and null would throw in equals.
	 */
	String tag;
	
	private Button btn_window;
	
    // 按位置缓存已创建的列表项视图
    SparseArray<View> lmap = new SparseArray<View>();
	public OnlineMusicListNoImgAdapter(Context context,List<Music> musics,String tag){
		super(context,musics);
		this.context=context;
		this.tag=tag;
		
	}
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 通知所在页面当前加载到的位置
		Message msgs=new Message();
		Bundle b=new Bundle();
		b.putString("from", "load_song");
		b.putInt("position", position);
		msgs.setData(b);
		
		// A null handler means that page is not listening, so no message goes out, but the row is
		// still built and bound.
		if(tag.equals("SingerInfoActivity")
				&&SingerInfoActivity.myHandler!=null)
			SingerInfoActivity.myHandler.sendMessage(msgs);
		if(tag.equals("SearchDetailActivity")
				&&SearchDetailActivity.myHandler!=null)
			SearchDetailActivity.myHandler.sendMessage(msgs);
		
		ViewHolder viewHolder;
		// The convertView passed in is ignored in favour of the per-position cache, so position 3
		// always gets the view first inflated for 3, with its colours already set.
		if(lmap.get(position)==null)
		{
			convertView= inflater.inflate(R.layout.item_list_online_music_noimg, null);
			viewHolder = new ViewHolder();
			viewHolder.author = (VerticalTextView) convertView
					.findViewById(R.id.txt_music_artist);
			viewHolder.name = (VerticalTextView) convertView
					.findViewById(R.id.txt_music_title);
			viewHolder.author.setTextColor(context.getResources().getColor(R.color.list_desc));
			viewHolder.name.setTextColor(context.getResources().getColor(R.color.list_title));
			convertView.setTag(viewHolder);
			lmap.put(position,convertView);
			convertView.setTag(viewHolder);
		}
		else
		{
			convertView=lmap.get(position);
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		Music curmusic=new Music();
		// Out-of-range positions fall back to an empty Music, so the row renders blank rather than
		// throwing.
		if(position<itemContent.size())
			curmusic=itemContent.get(position);
		
		final Music music = curmusic;
		viewHolder.author.setText(music.getAuthor());
		viewHolder.name.setText(music.getName());
		btn_window=(Button) convertView.findViewById(R.id.expandable_toggle_button);
		// A fresh listener is set on each bind so the click sends the Music now bound to this row.
		btn_window.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(context, DialogFActivity.class);
				intent.putExtra("music", music);
				context.startActivity(intent);
			}
		});

		return convertView;
	}
	/**
	 * Kept in the row view's tag so a cached row can be rebound without looking its children up
	 * again.
	 */
	private static class ViewHolder {
		// 歌曲标题
		public VerticalTextView name;
		// 歌手
		public VerticalTextView author;

	}

}
