/*
 * Recommended-album page built on OMLFragment: it uses the same album adapter and album-detail tap
 * as the category page, but requests the recommend list with the selected id under "ids" and the
 * sort value as "identity_id". MyHandler loads the next page when a "load_album" message reports
 * the position that equals curposition.
 */
package com.ixbetia.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ixbetia.adapter.NormalListAdapter;
import com.ixbetia.adapter.OnlineAlbumListAdapter;
import com.ixbetia.model.Album;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.ui.activity.AlbumInfoActivity;
import com.ixbetia.ui.activity.BaseActivity;
import com.ixbetia.util.ApiUtils;

/**
 * 推荐专辑列表
 * 
 */
public class OMLRecommendAlbumFragment extends OMLFragment<Album> {
	private static final String TAG = "OMLRecommendAlbumFragment";
	private BaseActivity mContext;

	/**
	 * Static and reassigned by each constructor, so it refers to the most recently created
	 * instance.
	 */
	public static MyHandler myHandler;

	public OMLRecommendAlbumFragment() {
		myHandler = new MyHandler();
	}

	@Override
	protected NormalListAdapter<Album> getAdapter() {
		return new OnlineAlbumListAdapter(getActivity(), dataList,
				"OMLRecommendAlbumFragment");
	}

	@Override
	protected void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String albumId = dataList.get(position).getId();
		String name = dataList.get(position).getName();
		String singer = dataList.get(position).getSinger();
		Intent intent = new Intent(getActivity(), AlbumInfoActivity.class);
		intent.putExtra("album_id", albumId);
		intent.putExtra("album_name", name);
		intent.putExtra("singer_name", singer);
		startActivity(intent);
	}

	@Override
	protected String getUrl(String menukind, String pageIndex, int sort) {
		// This request goes through ApiUtils.buildApi without an explicit base URL, unlike the
		// album category page.
		ApiBuildMap apiMap = new ApiBuildMap("Mo_Online_RecommendList");
		apiMap.put("ids", menukind);
		apiMap.put("rowNum", pageIndex);
		apiMap.put("selCount", selCount);
		// sort comes from loadData, where it is always 3.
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
			// Read again on each message; when the fragment is detached this is null and the
			// dialog is skipped, but loadData still runs.
			mContext = (BaseActivity) getActivity();
			Bundle b = msg.getData();
			// The bundle must carry a "from" string; if it is missing, getString returns null and
			// equals throws.
			if (b.getString("from").equals("load_album")) {
				int position = b.getInt("position");
				// curposition starts at 24 and moves on by 25 (to 49, then 74), so each page end
				// triggers one load; a failed page moves it back, so the page end asks again.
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
