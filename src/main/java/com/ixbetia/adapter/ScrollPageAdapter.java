/*
 * Creates each page on demand by passing the VideoList at that index to
 * OnlineMusicScrollFragment.newInstance. The page count is the size of whichever list is current.
 */
package com.ixbetia.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixbetia.model.VideoList;
import com.ixbetia.ui.fragment.OnlineMusicScrollFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager with one OnlineMusicScrollFragment page per VideoList. It starts with an empty list until
 * setVideos is called.
 */
public class ScrollPageAdapter extends FragmentPagerAdapter{

	private List<VideoList> videos=null;

	
	public ScrollPageAdapter(Context context,FragmentManager fm){
		super(fm);
		
		videos = new ArrayList<VideoList>();
	}
	@Override
	public Fragment getItem(int arg0) {
		// Index must be below the current list size, or the list lookup throws.
		return OnlineMusicScrollFragment.newInstance(videos.get(arg0));
	}

	@Override
	public int getCount() {
		return videos.size();
	}
	
	/**
	 * Stores the caller's reference as is, so later changes to that list show up in getCount and
	 * getItem.
	 */
	public void setVideos(List<VideoList> videos)
	{
		this.videos=videos;
	}

}
