/*
 * Pager adapter that builds one AdVideoFragment per VideoList entry. getCount and getItem both
 * read the same list, which starts empty and is replaced as a whole by setAdList.
 */
package com.ixbetia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixbetia.model.VideoList;
import com.ixbetia.ui.fragment.AdVideoFragment;

import java.util.ArrayList;
import java.util.List;

public class AdVideoAdapter extends FragmentPagerAdapter {
	private List<VideoList> mData = null;
	
	public AdVideoAdapter(FragmentManager fm) {
		super(fm);
		mData = new ArrayList<VideoList>();
	}

	@Override
	public Fragment getItem(int position) {
		return AdVideoFragment.newInstance(mData.get(position));
	}

	@Override
	public int getCount() {
		return mData.size();
	}
	
	/**
	 * Keeps the passed reference rather than copying it. Passing null makes the next getCount
	 * throw a NullPointerException.
	 */
	public void setAdList(List<VideoList> ads) {
		mData = ads;
	}
	
	public List<VideoList> getAdList() {
		return mData;
	}
}
