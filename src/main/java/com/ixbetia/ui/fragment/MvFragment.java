/*
 * Shows a grid of MV categories and opens a category's list when a cell is tapped. The category
 * list comes from the application-wide cache when that is non-empty; otherwise getData fetches it
 * once, appends the parsed items to the list the grid adapter was built with, and writes that list
 * back to the cache. Network state is read once at view creation to show or hide the no-network
 * panel. onResume and onPause set and clear the flag that keeps the banner timer thread looping.
 */
package com.ixbetia.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixbetia.R;
import com.ixbetia.adapter.MvClassificationAd;
import com.ixbetia.adapter.ScrollPageAdapter;
import com.ixbetia.api.BeJson;
import com.ixbetia.api.BeJsonBuilder;
import com.ixbetia.config.Define;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.model.Classification;
import com.ixbetia.model.VideoList;
import com.ixbetia.ui.activity.BaseActivity;
import com.ixbetia.ui.activity.Online_MVList_Activity;
import com.ixbetia.util.ApiUtils;
import com.ixbetia.util.EncryptionUtil;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.NetWorkUtils;
import com.ixbetia.util.StaticHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mv分类
 * 
 */
public class MvFragment extends Fragment implements AdapterView.OnItemClickListener{
	private View mView;
	private Context mContext;
	private GridView mGridView;
	private MvClassificationAd mAdapter;
	private AsyncHttpClient httpClient = null;
	/**
	 * initview replaces this with the cached list or a fresh empty list, so it is never null by
	 * the time onCreateView checks it.
	 */
	private List<Classification>  mInfoList = new ArrayList<Classification>();
	private LinearLayout mNoNet;

	//广告
	private ScrollPageAdapter mAdAdapter = null;
	/**
	 * RunTabThread reads this on each pass to decide whether to keep looping.
	 */
	private boolean isRun;
	private List<VideoList>  mAdData = new ArrayList<VideoList>(); 
	public Define.NetWorkState mNetState;
	private NetWorkUtils mNetWorkUtils;
	private RelativeLayout mPro;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.mv_layout, null);
		mContext = getActivity();
		httpClient = MusicApplication.getInstance().getHttpClient();
		initview(mView);
		// initview has already swapped in the cached categories, so this request is made only when
		// the cache held nothing, such as on first display.
		if(mInfoList == null || mInfoList.size() == 0){
			getData();
		}
		return mView;
	}
	
	private void initview(View view){
		mInfoList = MusicApplication.getInstance().getMvClassify();
		if(mInfoList == null ||  mInfoList.size() == 0){
			mInfoList = new ArrayList<Classification>();
		}
		// The adapter gets this exact list object. getData later appends to it in place instead of
		// replacing it, which is how new rows reach this adapter before notifyDataSetChanged.
		mAdapter = new MvClassificationAd(mContext,mInfoList);
		
		mNetWorkUtils = new NetWorkUtils(mContext);
		// Read only here, so a later change in connectivity does not update the no-network panel
		// until the view is created again.
		mNetState = mNetWorkUtils.getConnectState(mContext);
		
		mAdAdapter = new ScrollPageAdapter(mContext,getChildFragmentManager());
		
		mGridView= (GridView) view.findViewById(R.id.mv_listview);
		mGridView.setSelector(mContext.getResources().getDrawable(R.drawable.listciew_press));
		mPro = (RelativeLayout) view.findViewById(R.id.recommend_content_progressbar);
		
		mNoNet = (LinearLayout) view.findViewById(R.id.no_net);
		if(mNetState == Define.NetWorkState.NONE){
			mNoNet.setVisibility(View.VISIBLE);
		}else{
			mNoNet.setVisibility(View.GONE);
		}
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
	}
	
	private void getData(){
		ApiBuildMap apiMap = new ApiBuildMap("Online_Category_List");
		apiMap.put("typeid", String.valueOf(Define.Online_MV));
		String url = ApiUtils.buildApi(apiMap, "http://appapi.music-host.example/api/momusic/getInfo/other.do?");
		// Shown before the request and hidden as the first step of success and in the failure
		// handler.
		mPro.setVisibility(View.VISIBLE);
		StaticHttpClient.get(url,null,new JsonHttpResponseHandler(false) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				JSONObject response;
				try {
					mPro.setVisibility(View.GONE);
					response = EncryptionUtil.parseResponse(responseString);
					// Only state "1" counts as data; a null parse result or any other state shows
					// the no-data toast instead.
					if(response != null && response.getString("state").equals("1")){
						JSONArray jsonArray = ApiUtils.getData(response);
						BeJson<Classification> beJson = BeJsonBuilder.builder(Classification.class);
						// Appends rather than replaces, then stores the same list back in the
						// application cache so later instances skip the request.
						mInfoList.addAll(beJson.bejsonArray(jsonArray));
						MusicApplication.getInstance().setMvClassify(mInfoList);
						mAdapter.notifyDataSetChanged();
					}else{
						((BaseActivity)mContext).showShortToast(R.string.nodata);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					((BaseActivity)mContext).showShortToast(R.string.nodata);
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				((BaseActivity)mContext).showShortToast(R.string.net_err);
				mPro.setVisibility(View.GONE);
				mNoNet.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The String cast selects the overload above, so a JSON-shaped failure also shows
				// the network-error toast, hides the spinner and reveals the no-network panel.
				onFailure(statusCode, headers, (String) null, throwable);
			}
		});
		
	}
	
	private void getAdData(){
		ApiBuildMap apiMap = new ApiBuildMap("Mo_SelectMvAd");
		ApiUtils.buildApi(apiMap);
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext,Online_MVList_Activity.class);
		// The tapped category's name goes in as the title extra, and its id is passed under the
		// key "from".
		intent.putExtra("title", mInfoList.get(position).getName());
		intent.putExtra("from", mInfoList.get(position).getId());
		startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isRun = true;
	}
	@Override
	public void onPause() {
		super.onPause();
		isRun = false;
	}
	
	//TODO 广告条滚动逻辑
	private int getIndex(){
		return 0;
	}
	
	private void runTabs(){
		new Thread(new RunTabThread()).start();
	}
	
	private class RunTabThread implements Runnable{

		@Override
		public void run() {
			// The flag is checked again only after each 3000 ms sleep, so after onPause the thread
			// can still post one more message before it exits.
			while (isRun) {
				try {
					Thread.sleep(3000);
					// Each tick posts an empty message, and handleMessage does nothing beyond the
					// base handling.
					mHandler.sendMessage(new Message());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
		
	}
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
}
