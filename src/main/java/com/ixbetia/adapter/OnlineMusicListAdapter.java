/*
 * Binds Music items into rows showing title, artist and a cover image loaded through ImageLoader.
 * Every call to getView first sends a Message carrying "load_song" and the position to the static
 * handler of whichever page the tag names. It then takes the row view from lmap for that position,
 * or inflates and caches a new one. Each row's toggle button opens one of two activities, chosen
 * by the same tag, and passes along the Music bound to that row.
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
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixbetia.R;
import com.ixbetia.config.Define;
import com.ixbetia.model.Music;
import com.ixbetia.ui.activity.BaseActivity;
import com.ixbetia.ui.activity.DialogFActivity;
import com.ixbetia.ui.activity.FavoriteManageActivity;
import com.ixbetia.ui.activity.FavoriteMusicActivity;
import com.ixbetia.ui.fragment.OMLRecommendFragment;
import com.ixbetia.ui.fragment.OMLSongFragment;
import com.ixbetia.util.AnimateFirstDisplayListener;
import com.ixbetia.util.SharePersistent;
import com.ixbetia.widget.VerticalTextView;

import java.util.List;

public class OnlineMusicListAdapter extends NormalListAdapter<Music>{
	
	/**
	 * When tag is "FavoriteMusicActivity" this must be a BaseActivity, because the click handler
	 * casts it to call startActivityForResult.
	 */
	Context context;
	/**
	 * Re-read on every getView. The click listener reads this field when the click happens, so it
	 * sends whatever the latest bind loaded.
	 */
	String userPhone;
	/**
	 * Compared with equals against fixed page names, so it must not be null. A value that matches
	 * none of them sends no messages and opens DialogFActivity on click.
	 */
	String tag;
	
	private Button btn_window;
	
	// 按位置缓存已创建的列表项视图
	SparseArray<View> lmap = new SparseArray<View>();
	
	public OnlineMusicListAdapter(Context context,List<Music> musics,String tag){
		super(context,musics);
		this.context=context;
		this.tag=tag;
	}
	
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		userPhone=SharePersistent.getInstance().getString(context, "Phone", "");
		// 通知所在页面当前加载到的位置
		Message msgs=new Message();
		Bundle b=new Bundle();
		b.putString("from", "load_song");
		b.putInt("position", position);
		msgs.setData(b);
		
		// Each check compares the same tag with a different name, so at most one handler gets the
		// message. When the matching page's handler is null, nothing is sent and the bind carries
		// on.
		if(tag.equals("OMLSongFragment")
				&&OMLSongFragment.myHandler!=null)
			OMLSongFragment.myHandler.sendMessage(msgs);
		if(tag.equals("OMLRecommendFragment")
				&&OMLRecommendFragment.myHandler!=null)
			OMLRecommendFragment.myHandler.sendMessage(msgs);
		if(tag.equals("FavoriteMusicActivity")
				&&FavoriteMusicActivity.myHandler!=null)
			FavoriteMusicActivity.myHandler.sendMessage(msgs);		
			
		ViewHolder viewHolder = null;
		// Reuse is keyed on position, not on the recycled convertView. For position 5, the first
		// call inflates and stores a view, and every later call for 5 returns that same view with
		// its holder read back from the tag.
		if(lmap.get(position)==null)
		{
			convertView = inflater.inflate(R.layout.item_list_online_music, null);
			viewHolder = new ViewHolder();
			viewHolder.author = (VerticalTextView) convertView
					.findViewById(R.id.txt_music_artist);
			viewHolder.author.setTextColor(context.getResources().getColor(R.color.list_desc));
			viewHolder.headIcon = (ImageView) convertView
					.findViewById(R.id.img_music_icon);
			viewHolder.name = (VerticalTextView) convertView
					.findViewById(R.id.txt_music_title);
			viewHolder.name.setTextColor(context.getResources().getColor(R.color.list_title));
			lmap.put(position,convertView);
			convertView.setTag(viewHolder);
		}
		else
		{
			convertView=lmap.get(position);
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// A position at or past the list size binds an empty Music instead of throwing. For
		// example, position 10 with 10 items shows a blank row.
		Music curmusic=new Music();
		if(position<itemContent.size())
			curmusic=itemContent.get(position);
		
		final Music music = curmusic;
		viewHolder.author.setText(music.getAuthor());
		viewHolder.name.setText(music.getName());
		ImageLoader.getInstance().displayImage(music.getImg(),
				viewHolder.headIcon, Define.options,
				new AnimateFirstDisplayListener());
		// The listener is set again on every bind so it closes over this row's Music. btn_window
		// only holds the button looked up last.
		btn_window=(Button) convertView.findViewById(R.id.expandable_toggle_button);
		btn_window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				// Favorite pages get the Music and the phone in a Bundle, and the activity is
				// started for a result under FAVORITE_INTENT_REQUESTCODE. Every other tag just
				// opens DialogFActivity with the Music as an extra.
				if(tag.equals("FavoriteMusicActivity")){
					intent.setClass(context, FavoriteManageActivity.class);
					Bundle bundle=new Bundle();  
			        bundle.putSerializable("music", music);
			        bundle.putString("Phone", userPhone);
			        intent.putExtras(bundle);  
					((BaseActivity)context).startActivityForResult(intent, Define.FAVORITE_INTENT_REQUESTCODE);
				}else{
					intent.setClass(context, DialogFActivity.class);
					intent.putExtra("music", music);
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}
	/**
	 * Stored as the row view's tag, so a cached row is rebound without further findViewById calls.
	 */
	private static class ViewHolder {
		// 歌曲标题
		public VerticalTextView name;
		// 歌手
		public VerticalTextView author;
		// 歌曲图标
		public ImageView headIcon;

	}
	
}
