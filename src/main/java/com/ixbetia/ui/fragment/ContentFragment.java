/*
 * Hosts the main screen: a ViewPager of three child fragments (online music, local music,
 * settings) with a cube page transition, plus icon buttons that select pages. onCreateView stores
 * the inflated root in the view field before InitViewPager and InitImageView run, because both
 * methods look up their widgets from it. Icon taps move the pager to a page. The page-change
 * listener then swaps the icon drawables so that the icon tied to the selected page shows its
 * highlighted version.
 */
package com.ixbetia.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixbetia.R;
import com.ixbetia.adapter.MyFragmentPagerAdapter;
import com.ixbetia.util.CubeTransformer;

import java.util.ArrayList;

/**
 * 主内容的fragment，内部是一个ViewPager
 * 
 */
public class ContentFragment extends Fragment {
	private static final String TAG = "ContentFragment";
	private ViewPager viewPager; // android-support-v4中的滑动组件
	private ArrayList<Fragment> fragmentsList;
	private ImageView iv1, iv2, iv3, iv4;
	private LinearLayout mTitleLayout;
	private View view;

	public static ContentFragment newInstance(String s) {
		ContentFragment newFragment = new ContentFragment();
		Bundle bundle = new Bundle();
		bundle.putString("hello",s);

		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		this.view = view;
		InitViewPager();
		InitImageView();
		return view;

	}

	/**
	 * onresume
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		Log.d("contentfragment","executed onresume method");
		super.onResume();
	}

	/**
	 * 初始化Viewpager页面
	 */

	private void InitViewPager() {
		viewPager = (ViewPager) view.findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();
		mTitleLayout = (LinearLayout) view.findViewById(R.id.LinearLayout1);

		int alpha = getResources().getInteger(R.integer.title_alpha);
		// The title background's alpha comes from an integer resource on the drawable's 0–255
		// scale.
		mTitleLayout.getBackground().setAlpha(alpha);

		Fragment onlinemusicFragment = new OnlineMusicFragment();

		Fragment localmusicfragment = LocalMusicFragment.newInstance("Hello Activity.");
		Fragment settingmusicfragment = new SettingFragment();

		fragmentsList.add(onlinemusicFragment);
		fragmentsList.add(localmusicfragment);
		fragmentsList.add(settingmusicfragment);

		// Passing true asks for reverse drawing order, so pages later in the list are drawn
		// underneath earlier ones while the cube transform runs.
		viewPager.setPageTransformer(true,new CubeTransformer());
		
		// Using the child fragment manager nests the three pages under this fragment, so they
		// follow its lifecycle.
		viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
		viewPager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so no selection event fires for the
		// first page. InitImageView sets that page's highlight by hand.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化图标状态
	 */
	private void InitImageView() {
		iv1 = (ImageView) view.findViewById(R.id.iv1);
		// iv1 starts highlighted to match page 0, because no onPageSelected call arrives for the
		// initial page.
		iv1.setImageResource(R.drawable.menu_local_h);
		iv2 = (ImageView) view.findViewById(R.id.iv2);
		iv4 = (ImageView) view.findViewById(R.id.iv4);

		iv1.setOnClickListener(new MyOnClickListener(0)); // 添加菜单点击事件处理器
		iv2.setOnClickListener(new MyOnClickListener(1));
		// iv4 passes 3, which is one past the last of the three pages. ViewPager clamps it to page
		// 2, the settings page, whose selection highlights iv4.
		iv4.setOnClickListener(new MyOnClickListener(3));
	}

	/**
	 * ViewPager切换监听方法
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Each case highlights the icon for the selected page and resets the other two to
			// their selector drawables. Page 0 highlights iv1, page 1 highlights iv2, and page 2
			// highlights iv4.
			switch (arg0) {
			case 0: // 在线音乐
				iv1.setImageResource(R.drawable.menu_local_h);
				iv2.setImageResource(R.drawable.menu_online_selector);
				iv4.setImageResource(R.drawable.menu_setting_selector);
				break;
			case 1: // 本地音乐
				iv1.setImageResource(R.drawable.menu_local_selector);
				iv2.setImageResource(R.drawable.menu_online_h);
				iv4.setImageResource(R.drawable.menu_setting_selector);
				break;
			case 2: // 设置
				iv1.setImageResource(R.drawable.menu_local_selector);
				iv2.setImageResource(R.drawable.menu_online_selector);
				iv4.setImageResource(R.drawable.menu_setting_h);
				break;
			case 3:
				iv1.setImageResource(R.drawable.menu_local_selector);
				iv2.setImageResource(R.drawable.menu_online_selector);
				iv4.setImageResource(R.drawable.menu_setting_selector);
				break;
			}
		}
	}

	/**
	 * 图标的点击事件监听方法
	 */
	private class MyOnClickListener implements View.OnClickListener {

		/**
		 * The page index this icon selects, fixed when the listener is created.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}
	
	/**
	 * destroy 
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG,"LoacalMusicFragment-----onDestroy");
	}
}
