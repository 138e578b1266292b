/*
 * Shows video entries as rows with a title, an added-time label and a cover image. It keeps one
 * row view per position in a SparseArray instead of recycling convertView. Each getView call also
 * posts the position to Online_MVList_Activity's static handler whenever that handler is set.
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
import com.ixbetia.util.AnimateFirstDisplayListener;
import com.ixbetia.widget.VerticalTextView;

import java.util.List;

public class NewsList_Adp extends NormalListAdapter<VideoList>{

	private Context context;
	/**
	 * Maps a position to its row view. This class never clears or shrinks it.
	 */
	private SparseArray<View> lmap = new SparseArray<View>();
	/**
	 * The constructor is protected, so only subclasses or code in this package can create
	 * instances.
	 */
	protected NewsList_Adp(Context context, List<VideoList> item) {
		super(context, item);
		this.context= context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This message carries only the position, with no from key, unlike the other list
		// adapters' messages.
		Message msgs = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		msgs.setData(bundle);
		
		if(Online_MVList_Activity.myHandler!=null)
		{
			Online_MVList_Activity.myHandler.sendMessage(msgs);
		}
		
		View localView = null;
		ViewHolder holder = null;

		if (lmap.get(position) == null) {
			// 该位置还没有缓存的视图时创建一个
			localView = inflater.inflate(R.layout.item_news_list, null);
			holder = new ViewHolder();

			holder.textV_title = (VerticalTextView) localView.findViewById(R.id.item_title);
			holder.add_time = (VerticalTextView) localView.findViewById(R.id.add_time);
			holder.textV_title.setTextColor(context.getResources().getColor(R.color.list_title));
			holder.add_time.setTextColor(context.getResources().getColor(R.color.list_desc));
			holder.ImgV = (ImageView) localView.findViewById(R.id.music_img);
			// The view is cached before its text is filled, because the text and image below are
			// rebound on every call, including for cached views.
			lmap.put(position, localView);
			localView.setTag(holder);

		} else {
			localView = lmap.get(position);
			holder = (ViewHolder) localView.getTag();
		}

		VideoList video = itemContent.get(position);
		holder.textV_title.setText(video.getName());
		// The label is the add_time string resource followed directly by the raw datetime text,
		// with no separator added here.
		holder.add_time.setText(context.getString(R.string.add_time) + video.getDatetime());
		
		// The image request is issued again on each call, even for a cached view that already
		// showed it.
		ImageLoader.getInstance().displayImage(video.getPhotourl(), holder.ImgV,Define.options,new AnimateFirstDisplayListener());
		
		return localView;
	}

	private class ViewHolder {
		VerticalTextView textV_title;
		VerticalTextView add_time;
		ImageView ImgV;
	}

}
