package com.ixbetia.widget;

import android.support.v4.view.ViewPager;

/**
 * Extends the pager's change listener, so an indicator can be registered directly on a ViewPager.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/**
	 * 绑定view pager
	 * 
	 * @param view
	 */
	void setViewPager(ViewPager view);

	/**
	 * 绑定view pager，并且设置当前页
	 * 
	 * @param view
	 * @param initialPosition
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * 设置当前页
	 * 
	 * @param item
	 */
	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * 发生数据修改，更新界面
	 */
	void notifyDataSetChanged();
}
