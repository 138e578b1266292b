/*
 * Shows one ad as an image that fills a RelativeLayout built in code, and gives it a tap action
 * based on the ad's link fields. newInstance stores the Ad in the arguments bundle, onCreate reads
 * it back into mAd, and onCreateView builds the view from mAd. The fragment must therefore be
 * created through newInstance, or getArguments() is null in onCreate.
 */
package com.ixbetia.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixbetia.config.Define;
import com.ixbetia.model.Ad;
import com.ixbetia.ui.activity.SingerInfoActivity;
import com.ixbetia.util.AnimateFirstDisplayListener;

import java.util.Timer;

public class AdFragment extends Fragment {

	public static final String KEY_URl = "key_url";

	private Activity context;

	private RelativeLayout rl;

	private Ad mAd;

	private Timer timer = new Timer();

	private String startTimeString;

	private String endTime;

	private String currentTime;

	private long systemTimeString;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * The Ad goes into the arguments as a Serializable because the system keeps arguments when it
	 * recreates a fragment, but it does not keep constructor parameters.
	 */
	public static AdFragment newInstance(Ad ad) {
		AdFragment adFragment = new AdFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_URl, ad);
		adFragment.setArguments(args);
		return adFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		mAd = (Ad) getArguments().getSerializable(KEY_URl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,
			Bundle savedInstanceState) {

		rl = new RelativeLayout(getActivity());
		rl.setLayoutParams(new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));

		ImageView img = new ImageView(getActivity());
		img.setId(1);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		// The image loads asynchronously, so the ImageView is added to the layout before its
		// bitmap arrives.
		ImageLoader.getInstance().displayImage(mAd.getImg(), img,
				Define.options1, new AnimateFirstDisplayListener());
		rl.addView(img, lp1);

		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// A link type of "1" makes a tap pass the ad URL to any app that handles ACTION_VIEW.
		// Otherwise, only an ad type of "2" gets a handler, which opens SingerInfoActivity with
		// the singer id and name. Any other combination leaves the image with no click action.
		if (mAd.getLinkType().equals("1")) {
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Uri uri = Uri.parse(mAd.getUrl());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
		} else {

			if (mAd.getType().equals("2")) {
				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String singerid = mAd.getSingerid();
						String singerName = mAd.getSingername();
						Intent intent = new Intent(getActivity(),
								SingerInfoActivity.class);
						intent.putExtra("singer_id", singerid);
						intent.putExtra("singer_name", singerName);
						startActivity(intent);
					}
				});
			}

		}
		return rl;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer ends its background thread together with the fragment.
		timer.cancel();
	}
}
