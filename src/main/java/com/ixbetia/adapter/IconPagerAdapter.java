package com.ixbetia.adapter;

/**
 * Lets a pager supply a drawable resource id for each page's icon.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */   
    int getIconResId(int index);
    
    int getCount();
}
