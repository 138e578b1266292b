/*
 * Shows the local-music menu, made of four tiles that open the scan, favorites, downloads and
 * history screens, above an auto-advancing ad-video banner. onCreateView wires the tiles, creates
 * the banner adapter on the child fragment manager and requests its data through NetWorkUtils.
 * While the fragment is resumed, a background thread wakes every five seconds and posts to a
 * Handler that moves the banner to the next page, wrapping to the first. onPause stops that thread
 * and onResume starts a fresh one.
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
import com.ixbetia.adapter.AdVideoAdapter;
import com.ixbetia.ui.activity.BaseActivity;
import com.ixbetia.ui.activity.DownloadManagerAct;
import com.ixbetia.ui.activity.FavoriteMusicActivity;
import com.ixbetia.ui.activity.HistoryMusicActivity;
import com.ixbetia.ui.activity.LoginActivity;
import com.ixbetia.ui.activity.ScanMusicActivity;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.NetWorkUtils;
import com.ixbetia.widget.VerticalTextView;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;

/**
 * 本地歌曲
 */
public class LocalMusicFragment extends Fragment implements View.OnClickListener {
	/**
	 * This field is static, so it is shared by every instance and reachable from other classes.
	 * Each onCreateView replaces it with a new adapter bound to this fragment's child manager.
	 */
	public static AdVideoAdapter mAdAdapter = null;
	private ViewPager mViewPager;
	private CirclePageIndicator mIndicator = null;
	private RelativeLayout scan, favorite, download, history;
	private VerticalTextView tvv_scan, tvv_favorite, tvv_download, tvv_history;
	private BaseActivity activity;
	/**
	 * volatile makes the false written on the main thread in onPause visible to the banner
	 * thread's loop check.
	 */
	private volatile boolean isRun;
	private Thread mTabThread;

	public static Fragment newInstance(String s) {
		return new LocalMusicFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_localmusic, container,
				false);
		// The host must be a BaseActivity; the cast is kept for showLongToast in the favorites
		// branch.
		activity = (BaseActivity) getActivity();
		initView(view);
		// initAdapter must run before getAdData, because getAdData passes mAdAdapter to
		// NetWorkUtils.
		initAdapter();
		getAdData();
		return view;
	}

	private void initView(View v) {
		mViewPager = (ViewPager) v.findViewById(R.id.ad_viewpager);
		mIndicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
		tvv_scan = (VerticalTextView) v.findViewById(R.id.tvv_scan);
		tvv_scan.setText(getString(R.string.scan_music));
		tvv_favorite = (VerticalTextView) v.findViewById(R.id.tvv_favorite);
		tvv_favorite.setText(getString(R.string.favorite));
		tvv_download = (VerticalTextView) v.findViewById(R.id.tvv_download);
		tvv_download.setText(getString(R.string.download));
		tvv_history = (VerticalTextView) v.findViewById(R.id.tvv_history);
		tvv_history.setText(getString(R.string.history));

		tvv_scan.setTextColor(getActivity().getResources().getColor(
				R.color.mainmenu_textcolor));
		tvv_favorite.setTextColor(getActivity().getResources().getColor(
				R.color.mainmenu_textcolor));
		tvv_download.setTextColor(getActivity().getResources().getColor(
				R.color.mainmenu_textcolor));
		tvv_history.setTextColor(getActivity().getResources().getColor(
				R.color.mainmenu_textcolor));

		scan = (RelativeLayout) v.findViewById(R.id.scan);
		favorite = (RelativeLayout) v.findViewById(R.id.favorite);
		download = (RelativeLayout) v.findViewById(R.id.download);
		history = (RelativeLayout) v.findViewById(R.id.history);

		scan.setOnClickListener(this);
		favorite.setOnClickListener(this);
		download.setOnClickListener(this);
		history.setOnClickListener(this);
	}

	private void initAdapter() {
		mAdAdapter = new AdVideoAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdAdapter);
		mIndicator.setViewPager(mViewPager);
	}

	private void getAdData() {
		// Requests the ad-video list for type "2" and hands it the adapter to display the results.
		String url = NetWorkUtils.getAdVideourl("2");
		NetWorkUtils.getAdVideoData(url, mAdAdapter);
	}

	@Override
	public void onClick(View v) {

		Intent intent;

		switch (v.getId()) {
		case R.id.scan:
			intent = new Intent(getActivity(), ScanMusicActivity.class);
			startActivity(intent);
			break;

		case R.id.favorite:

			// Only favorites needs a logged-in user; the other tiles open their screens without
			// checking.
			if (MusicApplication.checkLogin(getActivity())) {
				intent = new Intent(getActivity(),FavoriteMusicActivity.class);
				startActivity(intent);
			} else {
				activity.showLongToast(R.string.please_login);
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}

			break;

		case R.id.download:

			intent = new Intent(getActivity(), DownloadManagerAct.class);
			startActivity(intent);
			break;

		case R.id.history:

			intent = new Intent(getActivity(), HistoryMusicActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		isRun = true;
		// Each resume starts a new banner thread and stores it in mTabThread. onPause always
		// follows onResume, so the interrupt there has a thread to target.
		runTabs();
		// Refreshes both the pager and the indicator so any data that arrived while paused is
		// shown.
		mAdAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		isRun = false;
		// wakes the banner thread, which then ends; onResume starts a new one
		mTabThread.interrupt();
	}
	
	

	/**
	 * A Handler created without a looper binds to the thread that builds the fragment.
	 * handleMessage then runs there, on the UI thread where views may be touched, rather than on
	 * the banner thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The indicator forwards the new item to its bound ViewPager, so this both moves the
			// banner and updates the dots.
			mIndicator.setCurrentItem(getIndex());
		}

	};

	/**
	 * Example with 3 ads: current 0 gives 1, current 1 gives 2, and current 2 wraps to 0. With an
	 * empty list size()-1 is -1, no index matches, and the result is current + 1.
	 */
	private int getIndex() {
		int index = mViewPager.getCurrentItem();
		if (index == mAdAdapter.getAdList().size() - 1) {
			index = 0;
		} else {
			index += 1;
		}
		return index;
	}

	private class RunTabThread implements Runnable {

		@Override
		public void run() {
			while (isRun) {
				try {
					// The message is sent only after a full five-second sleep, so the first
					// advance comes five seconds after resume.
					Thread.sleep(5 * 1000);
					mHandler.sendMessage(new android.os.Message());
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}

	}

	private void runTabs() {
		mTabThread = new Thread(new RunTabThread());
		mTabThread.start();
	}

	

	
	@Override
	public void onDetach() {
		super.onDetach();

		  
		try {
			// Clears the support Fragment's private child-manager field after detach, so a later
			// getChildFragmentManager call builds a new manager instead of reusing the one tied to
			// the old host. If the field is missing or cannot be set, the error is rethrown as a
			// RuntimeException.
			Field childFragmentManager =Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
			
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}  catch (IllegalAccessException e) {
			throw new RuntimeException(e);
			
		}  
	}

}
