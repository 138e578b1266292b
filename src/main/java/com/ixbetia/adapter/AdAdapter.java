/*
 * Pager adapter that builds one AdFragment per Ad in its list. The page count is the list size, so
 * the list given to setAdList decides both how many pages exist and what each page shows.
 */
package com.ixbetia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixbetia.model.Ad;
import com.ixbetia.ui.fragment.AdFragment;

import java.util.ArrayList;
import java.util.List;

public class AdAdapter extends FragmentPagerAdapter {
	private List<Ad> mData = null;
	
	public AdAdapter(FragmentManager fm) {
		super(fm);
		mData = new ArrayList<Ad>();
	}

	@Override
	public Fragment getItem(int position) {
		return AdFragment.newInstance(mData.get(position));
	}

	@Override
	public int getCount() {
		return mData.size();
	}
	
	/**
	 * Stores the caller's list reference rather than a copy, so later changes to that list show up
	 * in getCount and getItem.
	 */
	public void setAdList(List<Ad> ads) {
		mData = ads;
	}
	
	public List<Ad> getAdList() {
		return mData;
	}
}
