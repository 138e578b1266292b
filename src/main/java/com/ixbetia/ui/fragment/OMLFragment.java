/*
 * Base for the horizontal online list screens: each subclass fixes the item type, adapter and
 * request URL, while this class owns the list, the paging counters and the request. onCreate reads
 * the menu type, selected id and title from the arguments and resolves the item class from the
 * subclass's generic parameter. onCreateView builds the header and the list, then requests the
 * first page. loadData appends each successful page to dataList, refreshes the adapter and
 * advances pageIndex, while every failure path moves curposition back by 25 so the subclass
 * handlers can ask for that page again.
 */
package com.ixbetia.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixbetia.R;
import com.ixbetia.adapter.NormalListAdapter;
import com.ixbetia.api.BeJson;
import com.ixbetia.api.BeJsonBuilder;
import com.ixbetia.config.Define;
import com.ixbetia.db.DbHelper;
import com.ixbetia.ui.activity.BaseActivity;
import com.ixbetia.ui.activity.PlayMusicAcitvity;
import com.ixbetia.ui.activity.SearchActivity;
import com.ixbetia.util.ApiUtils;
import com.ixbetia.util.EncryptionUtil;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.StaticHttpClient;
import com.ixbetia.widget.HorizontalListView;
import com.ixbetia.widget.TextViewVertical;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OMLFragment<T> extends Fragment {
	private static final String TAG = "OMLFragment";
	protected HorizontalListView mListOnlineMusic;
	protected List<T> dataList = new ArrayList<T>();
	/**
	 * Resolved in onCreate from the subclass's type argument and used to turn response JSON into
	 * items; it is null before onCreate.
	 */
	private Class<T> clazz;
	protected String title;
	protected NormalListAdapter<T> mAdapter = null;
	protected LayoutInflater mInflater = null;
	protected DbHelper db = null;
	protected AsyncHttpClient httpClient = null;
	private RelativeLayout mTitle;
	private RelativeLayout mLoading;

	/**
	 * Passed to getUrl on every request and never changed here.
	 */
	private int sort = 3;
	protected boolean flag_loadmore = true;// 是否可以加载更多
	/**
	 * curposition steps by 25 to match this count, so the two must change together for loads to
	 * fire at page ends.
	 */
	protected String selCount = "25"; // 每次加载数量
	protected int menutype = 0;
	protected int type_id = 0;
	private TextViewVertical tvv_title;
	/**
	 * Sent as the request's page number. It starts at 1 and advances only after a page with state
	 * "1" arrives, so a failed page is requested again with the same number.
	 */
	private int pageIndex = 1;
	/**
	 * This is the index of the last item of the first 25-item page. Subclass handlers load the
	 * next page only when this exact position is reported; a page that fails moves it back.
	 */
	public int curposition = 24;
	private BaseActivity mContext;

	/**
	 * Picks the subclass from menutype, falling back to the song list for any unknown value, and
	 * stores all three values in the arguments bundle that onCreate reads back.
	 */
	public static OMLFragment<?> newInstance(int menutype, String title, int selectId) {
		OMLFragment<?> f ;
		if (menutype == Define.Online_Song) {
			f = new OMLSongFragment();
		}else if(menutype == Define.Online_Album){
			f = new OMLAlbumFragment();
		}else if(menutype == Define.Online_Singer){
			f =  new OMLSingerFragment();
		}else if(menutype == Define.Online_MV){
			f =  new OMLVideoFragment();
		}else{
			f = new OMLSongFragment();
		}
		Bundle bundle = new Bundle();
		bundle.putInt("from", menutype);
		bundle.putInt("selectid", selectId);
		bundle.putString("title", title);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menutype = getArguments().getInt("from");
		type_id = getArguments().getInt("selectid");
		title = getArguments().getString("title");
		
		ParameterizedType pt = (ParameterizedType) getClass().getGenericSuperclass();// 得到当前类的父类
		// Works only for a direct subclass that names a concrete type, as OMLAlbumFragment names
		// Album; for a deeper subclass the generic superclass is not a ParameterizedType, and the
		// cast throws.
		clazz = (Class<T>) pt.getActualTypeArguments()[0];// 得到父类参数类型
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_online_music_list,
				container, false);
		mContext = (BaseActivity) getActivity();
		httpClient = MusicApplication.getInstance().getHttpClient();
		mInflater = LayoutInflater.from(getActivity());
		db = new DbHelper(getActivity());

		ImageView iv_back = (ImageView) rootView.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(OnClickL);
		ImageView search_btn = (ImageView) rootView
				.findViewById(R.id.search_btn);
		search_btn.setOnClickListener(OnClickL);
		ImageView play_btn = (ImageView) rootView.findViewById(R.id.play_btn);
		play_btn.setOnClickListener(OnClickL);

		tvv_title = (TextViewVertical) rootView.findViewById(R.id.tvv_title);
		tvv_title.setFont(MongolFont.getmongolFont(getActivity()
				.getBaseContext()));
		tvv_title.setText(title);
		mListOnlineMusic = (HorizontalListView) rootView
				.findViewById(R.id.hslist);
		mAdapter = getAdapter();
		mListOnlineMusic.setAdapter(mAdapter);
		addListener();
		mListOnlineMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps at positions past the loaded items are ignored, so subclasses can index
				// dataList without a bounds check.
				if (dataList.size() > position) {
					OMLFragment.this.onItemClick(parent, view, position, id);
				}
			}
		});

		mTitle = (RelativeLayout) rootView.findViewById(R.id.header_lay);
		mTitle.getBackground().setAlpha(
				getResources().getInteger(R.integer.title_alpha));

		mLoading = (RelativeLayout) rootView.findViewById(R.id.loading_data_view);
		// Stays visible until the first response; both onSuccess and onFinish hide it.
		mLoading.setVisibility(View.VISIBLE);
		loadData();
		return rootView;
	}
	

	protected void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	protected void addListener() {}

	protected abstract String getUrl(String menukind, String pageIndex, int sort);

	protected void loadData() {
		if (mContext != null) {
			mContext.showLoadingDialog();
		}
		// sort is always 3 here, and type_id is the selected id from the arguments.
		String url = getUrl(String.valueOf(type_id), String.valueOf(pageIndex), sort);
		StaticHttpClient.get(url, null, new JsonHttpResponseHandler(false) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				try {
					if (mContext != null) {
						mContext.dismissLoadingDialog();
					}
					mLoading.setVisibility(View.GONE);
					JSONObject response = EncryptionUtil
							.parseResponse(responseString);
					// Both "state" and "msg" must be present; a missing key raises JSONException,
					// which is caught below and rolls curposition back.
					String state = response.getString("state");
					String msg = response.getString("msg");
					if (state.equals("1")) {
						BeJson<T> beJson = BeJsonBuilder
								.builder(clazz);
						JSONArray jsonObjs = ApiUtils.getBody(response);
						List<T> items = beJson.bejsonArray(jsonObjs);
						dataList.addAll(items);
						mAdapter.notifyDataSetChanged();
						// Example: after pages 1 and 2 succeed, pageIndex is 3 and dataList holds
						// up to 50 items.
						pageIndex++;
					} else {
						mContext.showShortToast(msg);
						curposition -= 25; // the page's last row asks for it again when next shown
					}

				} catch (JSONException e) {
					e.printStackTrace();
					curposition -= 25;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Example: a handler that moved curposition from 24 to 49 to fetch page 2 sees it
				// put back to 24 here, so reporting position 24 again starts a retry.
				curposition -= 25;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				curposition -= 25;
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so the loading dialog and the placeholder
				// are hidden in either case.
				super.onFinish();
				if (mContext != null) {
					mContext.dismissLoadingDialog();
				}
				mLoading.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Shared by the back, search and play buttons; back finishes the host activity rather than
	 * just removing this fragment.
	 */
	private View.OnClickListener OnClickL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.iv_back:
				OMLFragment.this.getActivity().finish();
				break;
			case R.id.search_btn:
				Intent searchIntent = new Intent(getActivity(),
						SearchActivity.class);
				startActivity(searchIntent);
				break;
			case R.id.play_btn:
				intent = new Intent(getActivity(), PlayMusicAcitvity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	protected abstract NormalListAdapter<T> getAdapter();

}
