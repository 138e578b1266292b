/*
 * Builds the online music home screen: an auto-advancing ad pager with a circle indicator above
 * four tiles that open the song, singer, album and video browsers. onCreateView wires the views,
 * attaches AdAdapter to the pager and hands the adapter to NetWorkUtils for the ad data. While the
 * fragment is resumed, a background thread posts a message every five seconds, and the main-thread
 * mHandler moves the pager one page on, wrapping back to the first. onPause clears isRun, which
 * ends that thread's loop.
 */
package com.ixbetia.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixbetia.R;
import com.ixbetia.adapter.AdAdapter;
import com.ixbetia.config.Define;
import com.ixbetia.ui.activity.Online_KindList_Activity;
import com.ixbetia.ui.activity.Online_Kind_Activity;
import com.ixbetia.util.NetWorkUtils;
import com.ixbetia.widget.VerticalTextView;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;

public class OnlineMusicFragment extends Fragment implements View.OnClickListener {

	private RelativeLayout layout_song, layout_singer, layout_album, layout_video;
	private ViewPager mViewPager;
	private CirclePageIndicator mIndicator = null;

	private AdAdapter mAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_onlinemusic1, container, false);
		initView(view);
		initAdapter();
		getAdData();
		return view;
	}

	private void initView(View view) {
		mViewPager = (ViewPager) view.findViewById(R.id.ad_viewpager);
		mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

		VerticalTextView tvv_album = (VerticalTextView) view.findViewById(R.id.tvv_album);
		tvv_album.setText(getString(R.string.album));

		VerticalTextView tvv_singer = (VerticalTextView) view.findViewById(R.id.tvv_singer);
		tvv_singer.setText(getString(R.string.singer));

		VerticalTextView tvv_song = (VerticalTextView) view.findViewById(R.id.tvv_song);
		tvv_song.setText(getString(R.string.song));

		VerticalTextView tvv_video = (VerticalTextView) view.findViewById(R.id.tvv_video);
		tvv_video.setText(getString(R.string.video));

		tvv_song.setTextColor(getActivity().getResources().getColor(R.color.mainmenu_textcolor));
		tvv_album.setTextColor(getActivity().getResources().getColor(R.color.mainmenu_textcolor));
		tvv_singer.setTextColor(getActivity().getResources().getColor(R.color.mainmenu_textcolor));
		tvv_video.setTextColor(getActivity().getResources().getColor(R.color.mainmenu_textcolor));

		layout_song = (RelativeLayout) view.findViewById(R.id.layout_song);
		layout_singer = (RelativeLayout) view.findViewById(R.id.layout_singer);
		layout_album = (RelativeLayout) view.findViewById(R.id.layout_album);
		layout_video = (RelativeLayout) view.findViewById(R.id.layout_video);
		layout_song.setOnClickListener(this);
		layout_singer.setOnClickListener(this);
		layout_album.setOnClickListener(this);
		layout_video.setOnClickListener(this);
	}

	private void initAdapter() {
		// AdAdapter is given this fragment's child fragment manager, so its pages belong to this
		// fragment rather than to the activity.
		mAdapter = new AdAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// The indicator is bound after the pager has its adapter, because CirclePageIndicator
		// rejects a ViewPager that has no adapter.
		mIndicator.setViewPager(mViewPager);
	}

	private void getAdData() {
		// The ad request takes the argument "2", and its result is delivered into mAdapter, the
		// same adapter the pager displays.
		NetWorkUtils.getAdData(NetWorkUtils.getAdurl("2"), mAdapter);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// The song, singer and video tiles open Online_Kind_Activity with a title and a Define
		// "from" code. The album tile goes straight to Online_KindList_Activity with the
		// all-albums title and "selectid" 0.
		switch (v.getId()) {
			case R.id.layout_song:
				intent = new Intent(getActivity(), Online_Kind_Activity.class);
				intent.putExtra("title", getString(R.string.song));
				intent.putExtra("from", Define.Online_Song);
				startActivity(intent);
				break;
			case R.id.layout_singer:
				intent = new Intent(getActivity(), Online_Kind_Activity.class);
				intent.putExtra("title", getString(R.string.singer));
				intent.putExtra("from", Define.Online_Singer);
				startActivity(intent);
				break;
			case R.id.layout_album:
				intent = new Intent(getActivity(), Online_KindList_Activity.class);
				intent.putExtra("title", getString(R.string.allalbum));
				intent.putExtra("from", Define.Online_Album);
				intent.putExtra("selectid", 0);
				startActivity(intent);
				break;
			case R.id.layout_video:
				intent = new Intent(getActivity(), Online_Kind_Activity.class);
				intent.putExtra("title", getString(R.string.video));
				intent.putExtra("from", Define.Online_MV);
				startActivity(intent);

				break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// isRun is set before runTabs so a newly started thread does not exit straight away. The
		// adapter and indicator are then refreshed against the current ad list.
		isRun = true;
		runTabs();
		mAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		isRun = false;
	}

	/**
	 * Shared by the main thread and RunTabThread. It is true from onResume to onPause, and the
	 * loop checks it once per five-second cycle.
	 */
	private boolean isRun;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch the pager. The message
	 * carries no data and only signals a page change.
	 */
	private Handler mHandler=new Handler(){
		 
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mIndicator.setCurrentItem(getIndex());
		};
	};
    /**
     * Returns the page after the current one, wrapping at the end. For example, with three ads,
     * page 2 goes to 0 and page 0 goes to 1.
     */
    private int getIndex(){
    	
    	int index = mViewPager.getCurrentItem();
		if(index == mAdapter.getAdList().size()-1){
			index = 0;
		}else{
			index++;
		}
		return index;
    }
	Thread myThread = null;

	private void runTabs() {
		// the loop ends on pause, so start a new one if the old one has finished
		if (myThread == null || !myThread.isAlive()) {
			myThread = new Thread(new RunTabThread());
			myThread.start();
		}
	}

	private class RunTabThread implements Runnable {
		public void run() {
			while (isRun) {
				try {
					// Sleeping before sending means the first page change comes five seconds after
					// resume. After a pause the loop may still send one last message before it
					// exits.
					Thread.sleep(5000);
					mHandler.sendMessage(new Message());
				} catch (InterruptedException e) {
					// An interrupt is only logged, and the loop then checks isRun again.
					e.printStackTrace();
				}
			}

		}

	}

	@Override
	public void onDetach() {
		super.onDetach();

		// reset the support library's child fragment manager after detach
		try {
			// Through reflection, this clears the support Fragment's private mChildFragmentManager
			// field so this instance no longer holds the manager it used while attached. If the
			// field is absent or cannot be set, the error is rethrown as an unchecked
			// RuntimeException.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

}
