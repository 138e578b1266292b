/*
 * Binds the download queue to a horizontal list. Each row shows a track's cover, its name in the
 * Mongolian font, a vertical progress bar, a progress label styled by the item's download state,
 * and a delete button. Binding a row can also change the application-wide downloading flag on
 * MusicApplication. Pressing delete stores the row's item on MusicApplication and then starts the
 * DownLoadMongolMusic service with a delete request. The item reaches that code only through this
 * shared state, because the intent carries just the request type.
 */
package com.ixbetia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixbetia.R;
import com.ixbetia.config.Define;
import com.ixbetia.db.DbHelper;
import com.ixbetia.down.ContentValue;
import com.ixbetia.down.DowningMusicItem;
import com.ixbetia.service.DownLoadMongolMusic;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.widget.HorizontalListView;
import com.ixbetia.widget.TextViewVertical;
import com.ixbetia.widget.VerticalProgressBar;

import java.util.List;

public class DowningAdapter extends BaseAdapter implements ContentValue{

	private HorizontalListView listView;
	private Context context;
	private List<DowningMusicItem> musicItems;
	private DbHelper dbHelper;
	private Typeface mFont;  
	
	/**
	 * The adapter attaches itself to the given list view, so creating it is enough to show the
	 * rows. The helper and font are built from the application context rather than the caller's
	 * context.
	 */
	public DowningAdapter(Context context,HorizontalListView listView,List<DowningMusicItem> musicItems) {
		this.context = context;
		this.listView = listView;
		this.musicItems = musicItems;
		this.listView.setAdapter(this);
		dbHelper = new DbHelper(context.getApplicationContext());
		mFont = MongolFont.getmongolFont(context.getApplicationContext());
	}
	
	 /**
	  * Swaps in a new list without notifying the list view, so the rows change only after
	  * notifyDataSetChanged is called.
	  */
	 public void setMusic(List<DowningMusicItem> musicItems) {
         this.musicItems = musicItems;
  	}
	 
	@Override
	public int getCount() {
		return musicItems.size();
	}

	@Override
	public Object getItem(int position) {
		return musicItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DowningMusicItem item = musicItems.get(position);
		View view;
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so its child views are not
		// looked up again.
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.downmanager_downinglayout, null);
			holder = new ViewHolder();
			holder.mHeadImageView = (ImageView)view.findViewById(R.id.imageHead_down);
			holder.mName = (TextViewVertical) view.findViewById(R.id.tvv_downname);	//歌名
			
			holder.mProgressBar = (VerticalProgressBar)view.findViewById(R.id.download_progressBar);		//进度条
			holder.mCurrentProgressTextView = (TextView)view.findViewById(R.id.rate);		//进度	
			holder.mDeleteBtn = (Button)view.findViewById(R.id.delete_button);
			
			view.setTag(holder);
		}
		if(item != null) {
			// Only state 2 marks the application as downloading. States 3, 5 and 6 clear that
			// flag, and 12 resets the label to 0% without touching it. Any other state leaves the
			// label's text as the recycled view had it; only state 5 shows the failure background.
			holder.mCurrentProgressTextView.setBackgroundResource(0);
			switch (item.getDownloadState()) {
			case DOWNLOAD_STATE_DOWNLOADING:
				holder.mCurrentProgressTextView.setText(item.getPercentage());
				holder.mCurrentProgressTextView.setTextColor(Color.parseColor("#23b5bc"));
				MusicApplication.getInstance().setDowning(true);
				break;
				
			case DOWNLOAD_STATE_SUSPEND:
				holder.mCurrentProgressTextView.setText(item.getPercentage());
				holder.mCurrentProgressTextView.setTextColor(Color.parseColor("#23b5bc"));
				MusicApplication.getInstance().setDowning(false);
				break;
				
			case DOWNLOAD_STATE_FAIL: 
				holder.mCurrentProgressTextView.setTextColor(Color.parseColor("#f39801")); 
				holder.mCurrentProgressTextView.setText("");
				holder.mCurrentProgressTextView.setBackgroundResource(R.drawable.down_failed); 
				MusicApplication.getInstance().setDowning(false);
				break;
		
			case DOWNLOAD_STATE_SUCCESS:
				MusicApplication.getInstance().setDowning(false);
				break;
				
			case DOWNLOAD_STATE_EXCLOUDDOWNLOAD:
				holder.mCurrentProgressTextView.setText("0%");
				holder.mCurrentProgressTextView.setTextColor(Color.parseColor("#23b5bc"));
				break;
	
			default:
				break;
			}
			
			// The total and current amounts become the bar's maximum and progress. For example, a
			// count of 4000 with 1000 done fills a quarter of the bar.
			int count = item.getProgressCount().intValue();
			int currentProgress = item.getCurrentProgress().intValue();
			holder.mName.setFont(mFont);
			
			holder.mName.setText(item.getName());
			holder.mProgressBar.setMax(count);
			holder.mProgressBar.setProgress(currentProgress);
			
			ImageLoader.getInstance().displayImage(
					item.getMusicImagePath(), holder.mHeadImageView,Define.options);
			
			// A new listener is made on each bind so it carries this row's current position. This
			// call site always passes true for deletion.
			holder.mDeleteBtn.setOnClickListener(new MyOnClick(holder, item, true, position));
		}
		return view;
	}
	
	/**
	 * Click handler for a row's delete button, remembering the position the row was bound at.
	 */
	class MyOnClick implements View.OnClickListener{
		private ViewHolder holder ;
		private DowningMusicItem musicItem; 
		private boolean isDeleteMusic;
		private int position;
		
		public MyOnClick(ViewHolder holder,DowningMusicItem item,boolean isDeleteMusic,int position) {
			this.holder = holder;
			this.musicItem = item;
			this.isDeleteMusic = isDeleteMusic;
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			// The position is checked against the current list because setMusic may have replaced
			// it since the row was bound. The item is read again at click time rather than using
			// the one captured at bind.
			if(position < musicItems.size()) {
				 musicItem = musicItems.get(position);
				Intent intent = new Intent(context,DownLoadMongolMusic.class);
				if(isDeleteMusic) {	//删除下载的歌
					Log.d("删除一个下载任务", "删除一个下载任务");
					intent.putExtra("musicdown_servicetype", DOWNLOAD_STATE_DELETE);				
					// The item is stored on the application object before the service starts,
					// since the intent itself names no item.
					MusicApplication.getInstance().setStopOrStartDownloadMusicItem(musicItem);
					context.startService(intent);
				}
				
			} 
				
			
		}
		
	}
	
	/**
	 * Child views of one row, kept as the row's tag so findViewById runs only when the row is
	 * inflated.
	 */
	static class ViewHolder {
		ImageView mHeadImageView;	//头像
		TextViewVertical mName;	//歌名
		VerticalProgressBar mProgressBar;		//进度条
		TextView mCurrentProgressTextView;		//进度
		Button mDeleteBtn;
	}

}
