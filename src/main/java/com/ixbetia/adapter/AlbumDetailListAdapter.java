/*
 * Lists an album's tracks, showing the singer name fixed at construction beside each track's name,
 * and opens DialogFActivity with that track when the row's toggle button is pressed. Row views are
 * kept per position in a SparseArray instead of being taken from convertView. Each position
 * therefore inflates its layout once, and later calls reuse that same view and only rebind its
 * text and click listener.
 */
package com.ixbetia.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixbetia.R;
import com.ixbetia.model.Music;
import com.ixbetia.ui.activity.DialogFActivity;
import com.ixbetia.widget.VerticalTextView;

import java.util.List;

public class AlbumDetailListAdapter extends NormalListAdapter<Music> {
	private Button btn_window;
	/**
	 * Maps a list position to the row view built for it. This class never removes entries, so the
	 * map grows with every distinct position shown.
	 */
	SparseArray<View> lmap = new SparseArray<View>();
	Context context ;
	String singerName;

	public AlbumDetailListAdapter(Context context, List<Music> musics ,String singerName) {
		super(context, musics);
		this.context = context ;
		this.singerName = singerName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View localView = null;
        ViewHolder holder = null;
        
        if (lmap.get(position) == null) {

            // 该位置还没有缓存的视图时创建一个
            localView = inflater.inflate(R.layout.item_list_online_music_noimg, null);
            holder = new ViewHolder();			
			holder.author = (VerticalTextView) localView.findViewById(R.id.txt_music_artist);
			holder.name = (VerticalTextView) localView.findViewById(R.id.txt_music_title);
			
			holder.author.setTextColor(context.getResources().getColor(R.color.list_desc));
			holder.name.setTextColor(context.getResources().getColor(R.color.list_title));
			
			localView.setTag(holder);
			lmap.put(position, localView);
			localView.setTag(holder);
         

        } else {

            localView = lmap.get(position);

            holder = (ViewHolder) localView.getTag();

        }

		// Positions at or past the end of the list bind a new Music instead of calling get past
		// the end.
		Music curmusic = new Music();
		if (position < itemContent.size()) {
			curmusic = itemContent.get(position);
		}
		// Copied into a final local so the click listener created below can capture it.
		final Music music = curmusic;
		
		holder.author.setText(singerName);
		holder.name.setText(music.getName());
		
		// The listener is replaced on every call, so a cached view opens the track for its current
		// position and not the one it was first built for.
		btn_window = (Button) localView.findViewById(R.id.expandable_toggle_button);
		btn_window.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, DialogFActivity.class);
				intent.putExtra("music", music);
				context.startActivity(intent);
				
			}
		});
		return localView;
	}

	private static class ViewHolder {
		public VerticalTextView author;
		public VerticalTextView name;
	}

}
