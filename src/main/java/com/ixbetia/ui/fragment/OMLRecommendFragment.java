/*
 * Recommended-song page built on OMLFragment: it requests the recommend list for the selected id,
 * shows songs with the online music adapter, and plays a song through the host activity when it is
 * tapped. MyHandler loads the next page on "load_song" messages, using the same curposition rule
 * as the album pages.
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
 * 推荐歌曲列表
 * 
 */
public class OMLRecommendFragment extends OMLFragment<Music> {
	private static final String TAG = "OMLRecommendFragment";
	/**
	 * Static, so all instances share it; it holds the last tapped row so the next tap can clear
	 * that row's highlight.
	 */
	private static View mView = null;
	private BaseActivity mContext;
	
	public static MyHandler myHandler;

	public OMLRecommendFragment() {
		myHandler = new MyHandler();
	}

	@Override
	protected void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Keeps one row highlighted at a time: the previous row goes back to transparent before
		// the tapped row gets the list background colour.
		if (mView != null) {
			mView.setBackgroundColor(getResources()
					.getColor(R.color.transparent));
		}
		view.setBackgroundColor(getResources().getColor(R.color.listview_bg));
		mView = view;
		// position is within dataList because the base class's listener checks the size first.
		Music music = dataList.get(position);
		((BaseActivity) getActivity()).playMusic(music);
	}

	@Override
	protected NormalListAdapter<Music> getAdapter() {
		return new OnlineMusicListAdapter(getActivity(), dataList,
				"OMLRecommendFragment");
	}

	@Override
	protected String getUrl(String menukind, String pageIndex, int sort) {
		ApiBuildMap apiMap = new ApiBuildMap("Mo_Online_RecommendList");
		apiMap.put("ids", menukind);
		apiMap.put("rowNum", pageIndex);
		apiMap.put("selCount", selCount);
		apiMap.put("identity_id", String.valueOf(sort));
		return ApiUtils.buildApi(apiMap);
	}

	public class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mContext = (BaseActivity) getActivity();
			Bundle b = msg.getData();
			if (b.getString("from").equals("load_song")) {
				int position = b.getInt("position");
				// Example: with curposition at 24, a report of position 24 moves it to 49 and
				// loads page 2, and a second report of 24 then does nothing.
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


}
