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
 * setResId is called.
 */
public class ScrollPageAdapter extends FragmentPagerAdapter{

	private List<VideoList> resId=null;

	
	public ScrollPageAdapter(Context context,FragmentManager fm){
		super(fm);
		
		resId = new ArrayList<VideoList>();
	}
	@Override
	public Fragment getItem(int arg0) {
		return OnlineMusicScrollFragment.newInstance(resId.get(arg0));
	}

	@Override
	public int getCount() {
		return resId.size();
	}
	
	/**
	 * Keeps the caller's list by reference; getCount and getItem read it directly.
	 */
	public void setResId(List<VideoList> resId)
	{
		this.resId=resId;
	}

}
