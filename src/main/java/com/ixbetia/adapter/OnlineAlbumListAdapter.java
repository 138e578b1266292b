/*
 * Lists albums with singer, name and cover image. The tag string chosen at construction decides
 * which screen's static handler receives the bound position, tagged from=load_album, on each
 * getView. The possible receivers are OMLAlbumFragment, OMLRecommendAlbumFragment and
 * SearchDetailActivity, and a message is sent only while the matching handler is non-null. Rows
 * are recycled through convertView and a ViewHolder.
 */
package com.ixbetia.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixbetia.R;
import com.ixbetia.config.Define;
import com.ixbetia.model.Album;
import com.ixbetia.ui.activity.SearchDetailActivity;
import com.ixbetia.ui.fragment.OMLAlbumFragment;
import com.ixbetia.ui.fragment.OMLRecommendAlbumFragment;
import com.ixbetia.util.AnimateFirstDisplayListener;
import com.ixbetia.widget.VerticalTextView;

import java.util.List;

public class OnlineAlbumListAdapter extends NormalListAdapter<Album> {

	/**
	 * Compared by exact string against three screen names, and any other value sends no position
	 * message. A null tag throws on the first getView.
	 */
	String tag;
	
	public OnlineAlbumListAdapter(Context context, List<Album> albums , String tag) {
		super(context, albums);
		this.tag = tag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//把当前显示的位置通知给对应的页面
		Message msgs = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("from", "load_album");
		bundle.putInt("position", position);
		msgs.setData(bundle);
		// These are three separate if statements, but a tag can equal at most one of the names, so
		// each call sends the message at most once.
		if(tag.equals("OMLAlbumFragment")&&OMLAlbumFragment.myHandler!=null)
		{
			OMLAlbumFragment.myHandler.sendMessage(msgs);
		}
		if(tag.equals("OMLRecommendAlbumFragment")&&OMLRecommendAlbumFragment.myHandler!=null)
		{
			OMLRecommendAlbumFragment.myHandler.sendMessage(msgs);
		}
		if(tag.equals("SearchDetailActivity")&&SearchDetailActivity.myHandler!=null)
		{
			SearchDetailActivity.myHandler.sendMessage(msgs);
		}
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_album_list, null);
			viewHolder = new ViewHolder();
			viewHolder.author = (VerticalTextView) convertView
					.findViewById(R.id.txt_music_artist);
			viewHolder.headIcon = (ImageView) convertView
					.findViewById(R.id.img_music_icon);
			viewHolder.name = (VerticalTextView) convertView
					.findViewById(R.id.txt_music_title);
			viewHolder.name.setTextColor(context.getResources().getColor(R.color.list_title)); // 专辑名
			viewHolder.author.setTextColor(context.getResources().getColor(R.color.list_desc)); // 作者
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Positions past the list bind a new Album instead of reading past its end.
		Album album = new Album();
		if (position < itemContent.size()) {
			album = itemContent.get(position);
		}
		viewHolder.author.setText(album.getSinger());
		viewHolder.name.setText(album.getName());
		// Issued again for recycled rows, so the cover left over from the previous album is
		// replaced by the current album's image.
		ImageLoader.getInstance().displayImage(
				album.getImg(), viewHolder.headIcon,Define.options,new AnimateFirstDisplayListener());
		return convertView;
	}

	private static class ViewHolder {
		public VerticalTextView author;
		public VerticalTextView name;
		public ImageView headIcon;

	}
}
