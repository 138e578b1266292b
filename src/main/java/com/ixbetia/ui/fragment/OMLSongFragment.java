/*
 * Lists online songs page by page and plays a tapped song through the hosting BaseActivity,
 * highlighting that row. The base OMLFragment keeps dataList, the offset curposition and loadData,
 * and the static myHandler points at the handler of the most recently constructed instance. A
 * "load_song" message with a position equal to curposition advances the offset by 25 and loads
 * more.
 */
package com.ixbetia.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ixbetia.R;
import com.ixbetia.adapter.NormalListAdapter;
import com.ixbetia.adapter.OnlineMusicListAdapter;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.model.Music;
import com.ixbetia.ui.activity.BaseActivity;
import com.ixbetia.util.ApiUtils;

/**
 * 类描述：在线歌曲 listfragment页面
 * 
 */
public class OMLSongFragment extends OMLFragment<Music> {

	private static final String TAG = "OMLSongFragment";
	/**
	 * The last highlighted row of this fragment's list.
	 */
	private View mView = null;
	private BaseActivity mContext;

	/**
	 * This empty override replaces the inherited addListener without calling it.
	 */
	@Override
	protected void addListener() {
	}

	@Override
	protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only one row stays highlighted at a time: the previous row is reset to transparent
		// before the tapped row gets the listview_bg colour.
		if (mView != null) {
			mView.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
		view.setBackgroundColor(getResources().getColor(R.color.listview_bg));
		mView = view;
		Music music = dataList.get(position);
		((BaseActivity) getActivity()).playMusic(music);//播放the music
	}

	public OMLSongFragment() {
		myHandler = new MyHandler();
	}

	@Override
	protected NormalListAdapter<Music> getAdapter() {
		return new OnlineMusicListAdapter(getActivity(), dataList, "OMLSongFragment");
	}

	public class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 子类必须重写此方法，接受数据
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mContext = (BaseActivity) getActivity();
			Bundle b = msg.getData();
			if (b.getString("from").equals("load_song")) {
				int position = b.getInt("position");
				// A stale or repeated "load_song" request whose position is not the current offset
				// triggers no load.
				if (curposition == position) {
					curposition += 25;
					if (mContext != null) {
						mContext.showLoadingDialog();
					}
					loadData();
				}
			}
		}

	}

	public static MyHandler myHandler;

	@Override
	protected String getUrl(String menukind, String pageIndex, int sort) {
		// pageIndex is sent as rowNum, menukind as typeid, and orderBy as an empty string. sort is
		// ignored, and the song endpoint is passed to buildApi explicitly.
		ApiBuildMap map = new ApiBuildMap("GetSongsList");
		map.put("typeid", menukind);
		map.put("rowNum", pageIndex);
		map.put("selCount", selCount);
		map.put("orderBy", "");
		return ApiUtils.buildApi(map,"http://appapi.example/api/momusic/getInfo/mo_music.do?");
	}

}
