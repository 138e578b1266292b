/*
 * Binds Music items into category rows that show a name and an image loaded through ImageLoader.
 * It uses convertView recycling, with a ViewHolder kept in each view's tag.
 */
package com.ixbetia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixbetia.R;
import com.ixbetia.config.Define;
import com.ixbetia.model.Music;
import com.ixbetia.util.AnimateFirstDisplayListener;
import com.ixbetia.widget.VerticalTextView;

import java.util.List;

/**
 * 在线分类列表适配器
 */
public class Online_Kind_Adp extends NormalListAdapter<Music>{
	
	Context context;
	
	public Online_Kind_Adp(Context context,List<Music> musiclist){
		super(context, musiclist);
		this.context=context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled view may have shown another item, so the title and image below are set on
		// every call, not only when inflating.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_online_kind, null);
			viewHolder = new ViewHolder();
			viewHolder.textV_title = (VerticalTextView) convertView
					.findViewById(R.id.item_title);
			viewHolder.textV_title.setTextColor(context.getResources().getColor(R.color.list_title));
			viewHolder.ImgV = (ImageView) convertView
					.findViewById(R.id.music_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Music curmusic=new Music();
		// Positions past the end bind an empty Music. For example, position 4 of a 4-item list
		// shows a blank title.
		if(position<itemContent.size())
			curmusic=itemContent.get(position);
		
		final Music music = curmusic;
		viewHolder.textV_title.setText(music.getName());
		// Runs on every bind, including recycled rows, so the image view always receives this
		// item's picture request.
		ImageLoader.getInstance().displayImage(music.getImg(),
				viewHolder.ImgV, Define.options,
				new AnimateFirstDisplayListener());
		return convertView;
	}
	/**
	 * The text colour is applied once, at inflation, so recycled rows keep it without resetting.
	 */
	private class ViewHolder {

		// 音乐标题
		VerticalTextView textV_title;
		// 音乐图片
		ImageView ImgV;
	}

}
