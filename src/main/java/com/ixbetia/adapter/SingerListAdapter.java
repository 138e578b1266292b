/*
 * Binds Singer items into rows of name and avatar. On each bind it sends a "load_singer" message
 * with the position to the static handler of OMLSingerFragment, OMLRecommendSingerFragment or
 * SearchDetailActivity, whichever the tag names. Views are recycled through convertView, with a
 * ViewHolder kept in each view's tag.
 */
package com.ixbetia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixbetia.R;
import com.ixbetia.config.Define;
import com.ixbetia.model.Singer;
import com.ixbetia.ui.activity.SearchDetailActivity;
import com.ixbetia.ui.fragment.OMLRecommendSingerFragment;
import com.ixbetia.ui.fragment.OMLSingerFragment;
import com.ixbetia.util.AnimateFirstDisplayListener;
import com.ixbetia.widget.VerticalTextView;

import java.util.List;

public class SingerListAdapter extends NormalListAdapter<Singer>{

	/**
	 * Matched with equals against three page names, so it must not be null. Any other value sends
	 * no messages.
	 */
	String tag;
	Context context;
	
	public SingerListAdapter(Context context,List<Singer> singers,String tag){
		super(context,singers);
		this.context=context;
		this.tag=tag;
	}
	
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Message msgs=new Message();
		Bundle b=new Bundle();
		// SearchDetailActivity's handler also receives "load_song" messages from the image-less
		// music adapter, so this "from" value tells singer positions apart from song positions.
		b.putString("from", "load_singer");
		b.putInt("position", position);
		msgs.setData(b);
		
		// The three names differ, so at most one handler is sent the message, and a null handler
		// is skipped.
		if(tag.equals("OMLSingerFragment")
				&&OMLSingerFragment.myHandler!=null)
			OMLSingerFragment.myHandler.sendMessage(msgs);
		if(tag.equals("OMLRecommendSingerFragment")
				&&OMLRecommendSingerFragment.myHandler!=null)
			OMLRecommendSingerFragment.myHandler.sendMessage(msgs);
		if(tag.equals("SearchDetailActivity")
				&&SearchDetailActivity.myHandler!=null)
			SearchDetailActivity.myHandler.sendMessage(msgs);
		
		ViewHolder viewHolder;
		// A recycled view keeps its holder and title colour, and the name and avatar are reset
		// below for the new item.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_singer_list, null);
			viewHolder = new ViewHolder();
			viewHolder.headIcon = (ImageView) convertView
					.findViewById(R.id.img_icon);
			viewHolder.name = (VerticalTextView) convertView
					.findViewById(R.id.txt_title);
			viewHolder.name.setTextColor(context.getResources().getColor(R.color.list_title));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Singer curSinger=new Singer();
		// Out-of-range positions bind an empty Singer instead of throwing. For example, position 7
		// in a 7-item list shows a blank name.
		if(position<itemContent.size())
			curSinger=itemContent.get(position);
		
		final Singer singer = curSinger;
		viewHolder.name.setText(singer.getName());
		ImageLoader.getInstance().displayImage(singer.getImg(),
				viewHolder.headIcon, Define.options,
				new AnimateFirstDisplayListener());

		return convertView;
	}
	/**
	 * Stored in the row view's tag so recycled rows are rebound without looking the children up
	 * again.
	 */
	private static class ViewHolder {
		// 歌手头像
		public ImageView headIcon;
		// 歌手姓名
		public VerticalTextView name;

	}

}
