/*
 * Binds VideoList entries into rows showing title, artist, click count, add time and a thumbnail.
 * Each getView first sends a "load_video" message with the position to the static handler of
 * Online_MVList_Activity or OMLVideoFragment, chosen by tag. It then fetches the row view cached
 * in lmap for that position, or inflates and caches a new one. Text colours are set once at
 * inflation, while text and image are set on every bind.
 */
package com.ixbetia.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixbetia.R;
import com.ixbetia.config.Define;
import com.ixbetia.model.VideoList;
import com.ixbetia.ui.activity.Online_MVList_Activity;
import com.ixbetia.ui.fragment.OMLVideoFragment;
import com.ixbetia.util.AnimateFirstDisplayListener;
import com.ixbetia.widget.VerticalTextView;

import java.util.List;

/**
 * Video list adapter. Every bind reports its position to the page the tag names.
 */
public class Online_MVList_Adp extends NormalListAdapter<VideoList>{
	/**
	 * Supplies both the colours and the label prefixes read from string resources.
	 */
	private Context context;
	private SparseArray<View> lmap = new SparseArray<View>(); 
	/**
	 * Selects which page's handler receives position messages. It is compared with equals, so it
	 * must not be null.
	 */
	String tag;
	public Online_MVList_Adp(Context context,List<VideoList> videolist,String tag){
		super(context,videolist);
		this.context=context;
		this.tag=tag;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The message's what stays 0.
		Message msgs=new Message();
		Bundle b=new Bundle();
		b.putString("from", "load_video");
		b.putInt("position", position);
		msgs.setData(b);
		// The two names differ, so at most one handler gets the message, and a null handler skips
		// it.
		if(tag.equals("Online_MVList_Activity")
				&&Online_MVList_Activity.myHandler!=null)
			Online_MVList_Activity.myHandler.sendMessage(msgs);
		if(tag.equals("OMLVideoFragment")
				&&OMLVideoFragment.myHandler!=null)
			OMLVideoFragment.myHandler.sendMessage(msgs);
			
		ViewHolder viewHolder;
		// Lookup by position: a view built for position 2 is returned for every later request for
		// 2, and the convertView argument is replaced either way.
		if(lmap.get(position)==null){
			convertView = inflater.inflate(R.layout.item_video_list, null);
			viewHolder = new ViewHolder();
			viewHolder.textV_title = (VerticalTextView) convertView
					.findViewById(R.id.item_title);
			viewHolder.textV_desc = (VerticalTextView) convertView
					.findViewById(R.id.item_artist);
			viewHolder.click_num = (VerticalTextView) convertView
					.findViewById(R.id.click_num);
			viewHolder.add_time = (VerticalTextView) convertView
					.findViewById(R.id.add_time);
			// Colours are applied only here, since a cached row keeps them across binds.
			viewHolder.textV_title.setTextColor(context.getResources().getColor(R.color.list_title));
			viewHolder.textV_desc.setTextColor(context.getResources().getColor(R.color.list_desc));
			viewHolder.click_num.setTextColor(context.getResources().getColor(R.color.list_desc));
			viewHolder.add_time.setTextColor(context.getResources().getColor(R.color.list_desc));
			viewHolder.ImgV = (ImageView) convertView
					.findViewById(R.id.music_img);
			lmap.put(position,convertView);
			convertView.setTag(viewHolder);
		}
		else
		{
			convertView=lmap.get(position);
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		// There is no fallback item here, so position must be below itemContent.size().
		final VideoList video = itemContent.get(position);
		viewHolder.textV_title.setText(video.getName());
		// Each label is a resource string followed by the value. For example, an author "A" shows
		// as the mv_artist text immediately followed by "A", with no separator added in code.
		viewHolder.textV_desc.setText(context.getString(R.string.mv_artist)+video.getAuthor());
		viewHolder.click_num.setText(context.getString(R.string.click_num)+video.getClickcount());
		viewHolder.add_time.setText(context.getString(R.string.add_time)+video.getDatetime());
		ImageLoader.getInstance().displayImage(video.getPhotourl(),
				viewHolder.ImgV, Define.options,
				new AnimateFirstDisplayListener());
		return convertView;
	}

	/**
	 * Attached to the row view's tag so a cached row is rebound without further findViewById
	 * calls.
	 */
	private class ViewHolder {

		// 音乐标题
		VerticalTextView textV_title;
		// 歌手
		VerticalTextView textV_desc;
		// 点击数
		VerticalTextView click_num;
		// 添加时间
		VerticalTextView add_time;
		// 音乐图片
		ImageView ImgV;
	}
	

}
