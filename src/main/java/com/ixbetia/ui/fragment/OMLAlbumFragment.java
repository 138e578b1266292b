/*
 * Album-category page built on OMLFragment: it supplies the album adapter, the album list URL, and
 * a tap that opens the album's detail screen with its id, name and singer. MyHandler drives paging
 * by loading the next page when a "load_album" message reports the position that equals
 * curposition.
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
 * 专辑分类列表
 * 
 */
public class OMLAlbumFragment extends OMLFragment<Album> {
	private static final String TAG = "OMLAlbumFragment";
	private BaseActivity mContext;

	/**
	 * Static, so it points at whichever instance was constructed last, and senders reach this
	 * fragment's handler only through that field.
	 */
	public static MyHandler myHandler;

	public OMLAlbumFragment() {
		// The no-argument Handler constructor binds the handler to the looper of the thread that
		// builds the fragment.
		myHandler = new MyHandler();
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

	//设置适配器
	@Override
	protected NormalListAdapter<Album> getAdapter() {
		return new OnlineAlbumListAdapter(getActivity(), dataList,
				"OMLAlbumFragment");
	}

	@Override
	protected String getUrl(String menukind, String pageIndex, int sort) {
		// typeid carries the category id from the arguments, rowNum the page number starting at 1,
		// and selCount the page size of 25; itemType is fixed at "0".
		ApiBuildMap apiMap = new ApiBuildMap("GetAlbumList");
		apiMap.put("typeid", menukind);
		apiMap.put("rowNum", pageIndex);
		apiMap.put("selCount", selCount);
		apiMap.put("itemType", "0");
		return ApiUtils.buildApi(apiMap,
				"http://appapi.music-host.example/api/momusic/getInfo/mo_album.do?");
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
			// Read again on each message so the loading dialog goes to the current activity; it is
			// null when the fragment is detached, and the dialog is then skipped.
			mContext = (BaseActivity) getActivity();
			Bundle b = msg.getData();
			// Senders must put a "from" string in the bundle; without one, getString returns null
			// and equals throws.
			if (b.getString("from").equals("load_album")) {
				int position = b.getInt("position");
				// curposition starts at 24, the last index of the first 25-item page. A load fires
				// only when that exact position is reported. The value then moves to 49, 74 and so
				// on, so each page is requested once (a failed page moves it back, to be asked again).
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
