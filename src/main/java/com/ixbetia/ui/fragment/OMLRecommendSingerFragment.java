/*
 * Shows a paged list of recommended singers from the online API and opens the singer detail screen
 * when a row is tapped. The inherited OMLFragment supplies dataList, curposition, selCount and
 * loadData, and this class plugs in the adapter, the tap action and the request URL. Each
 * constructor call stores a new MyHandler in the static myHandler, so messages sent there reach
 * the most recently constructed instance. A "load_singer" message whose position equals
 * curposition moves the offset on and loads the next page.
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
import com.ixbetia.adapter.SingerListAdapter;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.model.Singer;
import com.ixbetia.ui.activity.BaseActivity;
import com.ixbetia.ui.activity.SingerInfoActivity;
import com.ixbetia.util.ApiUtils;

/**
 * 类描述：在线推荐歌手 listfragment页面
 * 
 */
public class OMLRecommendSingerFragment extends OMLFragment<Singer> {

    private static final String TAG = "OMLRecommendSingerFragment";

    private BaseActivity mContext;

    public OMLRecommendSingerFragment() {
        myHandler = new MyHandler();
    }

    @Override
    protected NormalListAdapter<Singer> getAdapter() {
        return new SingerListAdapter(getActivity(), dataList, "OMLRecommendSingerFragment");
    }
    
    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes dataList directly, so the list must match what the adapter
        // shows. The row's id and name travel as the "singer_id" and "singer_name" extras.
        String singerId = dataList.get(position).getId();
        String singerName = dataList.get(position).getName();
        Intent intent = new Intent(getActivity(), SingerInfoActivity.class);
        intent.putExtra("singer_id", singerId);
        intent.putExtra("singer_name", singerName);
        startActivity(intent);
    }

    /**
     * When built with the no-argument constructor, the handler is bound to the Looper of the
     * thread that creates the fragment, so handleMessage runs on that thread.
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
            // Every message must carry a "from" string. Only "load_singer" is acted on, and any
            // other value is ignored.
            if (b.getString("from").equals("load_singer")) {
                int position = b.getInt("position");
                // Only a request for the current offset loads more. curposition advances by 25
                // first, so a repeated request for the same offset is dropped. Example: 24 matches,
                // becomes 49, and a second 24 is skipped.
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
         // menukind goes out as "ids", pageIndex as "rowNum", the inherited selCount as "selCount"
         // and sort as "identity_id". Unlike the sibling fragments, this uses the one-argument
         // buildApi with no explicit endpoint.
         ApiBuildMap map = new ApiBuildMap("Mo_Online_RecommendList");
         map.put("ids",menukind);
         map.put("rowNum", pageIndex);
         map.put("selCount", selCount);
         map.put("identity_id", String.valueOf(sort));
         return ApiUtils.buildApi(map);
    }
}
