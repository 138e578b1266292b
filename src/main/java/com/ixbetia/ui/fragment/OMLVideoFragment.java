/*
 * Lists online music videos page by page and opens MvPlayAct2 with the tapped video. OMLFragment
 * provides dataList, curposition, selCount and loadData, and this subclass supplies the video
 * adapter, the tap action and the request URL. The constructor replaces the static myHandler with
 * this instance's handler, so "load_video" messages sent to it page this instance. A message is
 * acted on only when its position equals curposition, which then moves 25 ahead before the next
 * page loads.
 */
package com.ixbetia.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ixbetia.ui.activity.MvPlayAct2;
import com.ixbetia.adapter.NormalListAdapter;
import com.ixbetia.adapter.Online_MVList_Adp;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.model.VideoList;
import com.ixbetia.ui.activity.BaseActivity;
import com.ixbetia.util.ApiUtils;

/**
 * 类描述：在线视频 listfragment页面
 * 
 */
public class OMLVideoFragment extends OMLFragment<VideoList> {

    private static final String TAG = "OMLVideoFragment";

    private BaseActivity mContext;

    public OMLVideoFragment() {
        myHandler = new MyHandler();
    }

    @Override
    protected NormalListAdapter<VideoList> getAdapter() {
        return new Online_MVList_Adp(getActivity(), dataList, "OMLVideoFragment");
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The receiving activity gets the full VideoList object rather than separate id fields.
        Intent intent = new Intent(getActivity(), MvPlayAct2.class);
        Bundle bundle = new Bundle();
        // The whole item is serialized under "VideoList". OnlineMusicScrollFragment starts
        // MvPlayAct2 with the same key.
        bundle.putSerializable("VideoList", dataList.get(position));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Constructed without a Looper, the handler uses the creating thread's Looper, and messages
     * are processed on that thread.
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
            // The data bundle must hold a "from" string, and only "load_video" starts a page load.
            if (b.getString("from").equals("load_video")) {
                int position = b.getInt("position");
                // A request counts only if its position equals the current offset. The offset
                // moves 25 ahead before loading, so a repeated request for the same position loads
                // nothing. Example: 24 matches, becomes 49, and 24 again is ignored.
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
        // menukind is sent as typeid, pageIndex as rowNum, and itemType is fixed at "0". The sort
        // argument plays no part in this request.
        ApiBuildMap map = new ApiBuildMap("Get_Mv_List");
        map.put("typeid",menukind);
        map.put("rowNum", pageIndex);
        map.put("selCount", selCount);
        map.put("itemType", "0");
        return ApiUtils.buildApi(map,"http://appapi.example/api/momusic/getInfo/mo_mv.do?");
    }
}
