/*
 * Shows one category of online music videos in a horizontal list, fetched 25 at a time from the
 * service behind the Get_Mv_List action. onCreate reads the "title" and "from" extras, builds the
 * views, then requests the first page; each response with state "1" is appended to the list the
 * adapter reads, and pageIndex advances. Later pages are requested only through the static
 * myHandler, and only when its "position" message matches curposition. Tapping a row reports a
 * click through Add_MvClickCount, highlights that row and opens MvPlayAct2 for the chosen item.
 */
package com.ixbetia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixbetia.R;
import com.ixbetia.adapter.Online_MVList_Adp;
import com.ixbetia.api.BeJson;
import com.ixbetia.api.BeJsonBuilder;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.model.VideoList;
import com.ixbetia.util.ApiUtils;
import com.ixbetia.util.EncryptionUtil;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.StaticHttpClient;
import com.ixbetia.util.SysApplication;
import com.ixbetia.util.Utility;
import com.ixbetia.widget.HorizontalListView;
import com.ixbetia.widget.MiniPlayrBar;
import com.ixbetia.widget.TextViewVertical;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线音乐列表视频新闻
 * 
 */
public class Online_MVList_Activity extends BasePlayerActivity implements
		AdapterView.OnItemClickListener
{
	public static final String TAG = "Online_MVList_Activity";
	private Context context;
	/**
	 * Public and static so other classes can post paging messages to it; each onCreate replaces it
	 * with a new handler created on the main thread, bound to the newest instance.
	 */
	public static MyHandler myHandler;// handler
	private String menuType;// 传递过来类型
	private String curtitle; // 传递过来标题
	private Online_MVList_Adp online_MVList_Adp;
	/**
	 * The same list object is handed to the adapter, so rows appear only after
	 * notifyDataSetChanged; it is only appended to, never cleared.
	 */
	private List<VideoList> list = new ArrayList<VideoList>();
	private HorizontalListView lv;
	private RelativeLayout mTitle;
	/**
	 * The highlighted row of this screen.
	 */
	private View mView = null;
	private TextViewVertical title;
	private TextViewVertical net_error;
	/**
	 * Paging trigger: the first page of 25 rows spans positions 0–24, so a "position" message of
	 * 24 loads the next page and moves this to 49, then 74, and so on; a load that fails or is
	 * refused moves it back. Only an exact match triggers a load.
	 */
	public int curposition = 24;// 当前界面显示了几条数据
	/**
	 * Sent as "rowNum"; it advances only after a state "1" response, so a failed page is requested
	 * again with the same number.
	 */
	private int pageIndex = 1;// 当前页

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_online_mvlist);
		myHandler = new MyHandler();
		Intent in = getIntent();
		curtitle = in.getStringExtra("title");
		menuType = in.getStringExtra("from");
		initView();
		loadData();
	}

	private void loadData()
	{
		// Each request asks for 25 rows of category menuType from page pageIndex, which is why
		// curposition moves in steps of 25.
		ApiBuildMap map = new ApiBuildMap("Get_Mv_List");
		map.put("typeid", menuType);
		map.put("rowNum", String.valueOf(pageIndex));
		map.put("selCount", "25");
		String url = ApiUtils.buildApi(map, "http://api.musicapp.example/api/momusic/getInfo/mo_mv.do?");
		showLoadingDialog();
		// Every callback closes the loading dialog; success appends a page, and each failure path
		// undoes the curposition step made by MyHandler.
		StaticHttpClient.get(url, null, new JsonHttpResponseHandler(false)
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString)
			{
				super.onSuccess(statusCode, headers, responseString);
				dismissLoadingDialog();

				try
				{
					JSONObject reponse = EncryptionUtil
							.parseResponse(responseString);
					// Any state other than "1" counts as no more data: nothing is appended and
					// pageIndex is kept.
					if (reponse.getString("state").equals("1"))
					{
						BeJson<VideoList> videoBeJson = BeJsonBuilder
								.builder(VideoList.class);
						JSONArray jsonObjs = ApiUtils.getData(reponse);
						List<VideoList> videolist = videoBeJson
								.bejsonArray(jsonObjs);
						list.addAll(videolist);
						online_MVList_Adp.notifyDataSetChanged();
						pageIndex++;
					}
					else
					{
						showShortToast(R.string.nodata);
						// Example: a message with position 24 moved curposition to 49; a refusal
						// brings it back to 24 so the same position can trigger page 2 again.
						curposition -= 25;
					}
				}
				catch (JSONException e)
				{
					// A malformed response only prints the trace: the dialog is already closed,
					// and neither curposition nor pageIndex changes.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable)
			{
				super.onFailure(statusCode, headers, responseString, throwable);
				dismissLoadingDialog();
				// Same rollback as a refused page, so a network error at position 24 allows a
				// retry from 24.
				curposition -= 25;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// A JSON error body is forwarded to the String overload, so both failure forms
				// share the dialog and rollback handling.
				onFailure(statusCode, headers, (String) null, throwable);
			}
		});
	}

	/** view初始化 */
	private void initView()
	{

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(OnClickL);

		// 设置字体,背景颜色
		Typeface mFont = MongolFont.getmongolFont(getBaseContext());
		title = (TextViewVertical) findViewById(R.id.tvv_title);
		title.setFont(mFont);
		title.setText(curtitle);

		net_error = (TextViewVertical) findViewById(R.id.net_error);
		net_error.setFont(mFont);

			// The adapter is built over the shared list before any data arrives, so it starts
			// empty and grows as pages load.
			online_MVList_Adp = new Online_MVList_Adp(context, list, "Online_MVList_Activity");
			lv = (HorizontalListView) findViewById(R.id.hslist);
			lv.setAdapter(online_MVList_Adp);
			lv.setOnItemClickListener(this);
			lv.setVisibility(View.VISIBLE);

		mTitle = (RelativeLayout) findViewById(R.id.header_lay);
		// The header and the mini player bar take the same alpha from R.integer.title_alpha.
		mTitle.getBackground().setAlpha(
				getResources().getInteger(R.integer.title_alpha));

		miniPlayrBar = (MiniPlayrBar) findViewById(R.id.miniPlay);
		miniPlayrBar.getBackground().setAlpha(
				getResources().getInteger(R.integer.title_alpha));
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// When Utility.isNetworkAllowed refuses, only a toast is shown: no click is counted and no
		// highlight changes.
		if (!Utility.isNetworkAllowed(Online_MVList_Activity.this))
		{
			showLongToast(R.string.only_play_with_wifi);
		}
		else
		{
			// The click report is sent before the player opens, and its outcome does not block
			// playback.
			addClickNum(list.get(position).getId());
			// Only one row stays highlighted: the previous view goes back to transparent before
			// the new one is coloured.
			if (mView != null)
			{
				mView.setBackgroundColor(getResources().getColor(
						R.color.transparent));
			}
			view.setBackgroundColor(getResources()
					.getColor(R.color.listview_bg));
			mView = view;
			Intent intent = new Intent();
			intent.setClass(Online_MVList_Activity.this, MvPlayAct2.class);
			Bundle bundle = new Bundle();
			// The chosen item goes to MvPlayAct2 as a Serializable under the key "VideoList".
			bundle.putSerializable("VideoList", list.get(position));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/** 点击事件分类监听方法 */
	private View.OnClickListener OnClickL = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.iv_back:
					finish();
					break;
				default:
					break;
			}
		}

	};

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/** 添加点击数量 */
	private void addClickNum(String mvId)
	{
		// Fire-and-forget report with no loading dialog; the only visible result is a toast when
		// the state is not "1".
		ApiBuildMap map = new ApiBuildMap("Add_MvClickCount");
		map.put("id", mvId);
		String url = ApiUtils.buildApi(map, "http://api.musicapp.example/api/momusic/getInfo/mo_mv.do?");
		StaticHttpClient.get(url, null, new JsonHttpResponseHandler(false) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				
				// Parsing happens outside the try, so only the state lookup is guarded by the
				// JSONException handler.
				JSONObject reponse=EncryptionUtil.parseResponse(responseString);
				try
				{
					if(!reponse.getString("state").equals("1"))
					{
						showShortToast(R.string.nodata);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			};
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{super.onFailure(statusCode, headers, responseString, throwable);};
		});
	}

	/**
	 * Paging gate: it reads an int "position" from the message data, where a missing key gives 0,
	 * and starts a load only on an exact match with curposition.
	 */
	public class MyHandler extends Handler
	{
		public MyHandler()
		{
		}

		public MyHandler(Looper L)
		{
			super(L);
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			int position = msg.getData().getInt("position");
			// Stepping curposition before loadData means a repeated message for the same position
			// no longer matches while that page is loading.
			if (curposition == position)
			{
				// 每次加载25条
				curposition += 25;
				showLoadingDialog();
				loadData();
			}
		}
	}

}
