/*
 * Lists online singers of one kind page by page and opens SingerInfoActivity for the tapped
 * singer. The base OMLFragment holds the list data, the paging offset curposition, selCount and
 * loadData, while this class supplies the adapter, the tap action and the request URL. The
 * constructor places a fresh MyHandler in the static myHandler, so whoever posts "load_singer"
 * messages there drives the instance created last. A message whose position equals the current
 * offset advances it by 25, shows the activity's loading dialog and fetches the next page.
 */
package com.ixbetia.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import com.ixbetia.adapter.NormalListAdapter;
import com.ixbetia.adapter.SingerListAdapter;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.model.Singer;
import com.ixbetia.ui.activity.BaseActivity;
import com.ixbetia.ui.activity.SingerInfoActivity;
import com.ixbetia.util.ApiUtils;

/**
 * 类描述：在线歌手 listfragment页面
 * 
 */
public class OMLSingerFragment extends OMLFragment<Singer> {

    private static final String TAG = "OMLSingerFragment";

    private BaseActivity mContext;

    public OMLSingerFragment() {
        myHandler = new MyHandler();
    }

    @Override
    protected NormalListAdapter<Singer> getAdapter() {
        return new SingerListAdapter(getActivity(), dataList, "OMLSingerFragment");
    }
    
    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used as an index into dataList, so the list and the adapter rows must
        // correspond. The id and name are passed on as the "singer_id" and "singer_name" extras.
        String singerId = dataList.get(position).getId();
        String singerName = dataList.get(position).getName();
        Intent intent = new Intent(getActivity(), SingerInfoActivity.class);
        intent.putExtra("singer_id", singerId);
        intent.putExtra("singer_name", singerName);
        startActivity(intent);
    }

    /**
     * The no-argument constructor ties this handler to the Looper of the creating thread, and
     * messages are handled there.
     */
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
            // Messages need a "from" string in their data bundle. Any value other than
            // "load_singer" does nothing.
            if (b.getString("from").equals("load_singer")) {
                int position = b.getInt("position");
                // Page requests are matched against the current offset, which moves 25 ahead
                // before loading. A duplicate request for the same offset therefore loads nothing.
                // Example: 49 matches, becomes 74, and a repeated 49 is ignored.
                if (curposition == position) {
                    curposition += 25;
                    if (mContext != null) {
                        // getActivity() is null once the fragment is detached, and in that case
                        // the page still loads but no loading dialog is shown.
                        mContext.showLoadingDialog();
                    }
                    loadData();
                }
            }
        }

    }

    public static MyHandler myHandler;

    /**
     * Empty override, so closing the options menu has no effect here.
     */
    @Override
    public void onOptionsMenuClosed(Menu menu) {
    }

    @Override
    protected String getUrl(String menukind, String pageIndex, int sort) {
         // typeid carries menukind, rowNum carries pageIndex, and orderFields is fixed at "1". The
         // sort argument is not used, and the request goes to an explicit celebrity endpoint.
         ApiBuildMap map = new ApiBuildMap("GetCelebrityList");
         map.put("typeid",menukind);
         map.put("rowNum", pageIndex);
         map.put("selCount", selCount);
         map.put("orderFields", "1");
         return ApiUtils.buildApi(map,"http://appapi.example/api/momusic/getInfo/mo_celebrity.do?");
    }
}
