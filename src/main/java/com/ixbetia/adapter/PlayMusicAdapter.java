/*
 * Serves a fixed list of Fragments as pager pages. It returns the fragment at each index, reports
 * the list size as the page count, and gives every page the launcher icon.
 */
package com.ixbetia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixbetia.R;

import java.util.List;

public class PlayMusicAdapter extends FragmentPagerAdapter implements IconPagerAdapter{  
	  
    /**
     * Set only by the two-argument constructor. getItem and getCount read it directly.
     */
    private List<Fragment> list; 
    
    public PlayMusicAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list=list;
	}

	public PlayMusicAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.ic_launcher;
    }
   
    @Override
    public Fragment getItem(int arg0) { 
        return list.get(arg0); 
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
