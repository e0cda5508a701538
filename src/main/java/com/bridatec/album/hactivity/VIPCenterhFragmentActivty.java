/*
 * Shows a two-tab VIP screen: onCreate builds a tab strip and a ViewPager holding one
 * VipBuyFragment per tab, each given the buy type from the launching intent and its tab's type
 * number. A tap on a tab selects it and moves the pager, and the pager's page-change listener then
 * keeps currentIndex, each tab's selected state and the underline thickness (2dp selected, 1dp
 * otherwise) in step. Swiping stays off until setTabsVisible(1), and a static field lets other
 * code reach the live instance through getCurrent.
 */
package com.bridatec.album.hactivity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridatec.album.R;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hview.CanScrollViewPager;

import java.util.ArrayList;

public class VIPCenterhFragmentActivty extends BasehActivityForPrivacy {
	// === View ===
	private LinearLayout tabContainer;
	private CanScrollViewPager viewPager;

	// === Variable ===
	private int buyType;

	/**
	 * Index of the selected page; initTabs reads it to mark the starting tab and onPageSelected
	 * updates it.
	 */
	private int currentIndex = 0;
	/**
	 * Set to this in onCreate and cleared in onDestroy, so it holds the most recently created
	 * instance until an instance is destroyed.
	 */
	private static VIPCenterhFragmentActivty current;
	/**
	 * Filled by initPager in tab order and shared with VipPagerAdapter, so fragment i belongs to
	 * tab i.
	 */
	public ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Each row is {title, type number as text}; built in onCreate before initTabs and initPager,
	 * which both loop over it.
	 */
	private String[][] tabs;

	private void findhById() {
		toolbar_iv_left.setVisibility(View.VISIBLE);
		toolbar_title.setText(R.string.vip_title);
		tabContainer = findViewById(R.id.act_vip_fragment_main_tabs);
		viewPager = findViewById(R.id.act_vip_fragment_main_pager);
		viewPager.setCanScroll(false); // 默认禁止滑动切换
	}

	/**
	 * 获得当前的实例
	 *
	 * @return
	 */
	public static VIPCenterhFragmentActivty getCurrent() {
		// Null before any onCreate and after onDestroy.
		return current;
	}

	private void initPager() { // 初始化Fragment
		for (int i = 0; i < tabs.length; i++) {
			Fragment vipBuyFragment = new VipBuyFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("intent_buy_type", buyType);
			// The type text is parsed here, so tab 0 gets intent_type 0 and tab 1 gets 1; a
			// non-numeric entry would throw NumberFormatException.
			bundle.putInt("intent_type", Integer.parseInt(tabs[i][1]));
			vipBuyFragment.setArguments(bundle);
			fragments.add(vipBuyFragment);
		}
		viewPager.setAdapter(new VipPagerAdapter(getSupportFragmentManager(), fragments));
		// A limit of 2 exceeds the two pages, so both fragments stay attached while switching.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setCurrentItem(currentIndex, true);
	}

	private void initTabs() {
		tabContainer.removeAllViews();
		// Width 0 with weight 1 gives every tab an equal share; with two tabs each takes half the
		// strip.
		LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < tabs.length; i++) {
			RelativeLayout layout = new RelativeLayout(this);
			layout.setLayoutParams(tabParams);
			TextView text = new TextView(this);
			text.setText(tabs[i][0]);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16); // 设置Tab中字体的大小
			text.setTextColor(getResources().getColorStateList(R.color.selector_main_title)); // 设置Tab中字体的颜色
			text.setId(R.id.view_tab_title);
			text.setGravity(Gravity.CENTER);
			text.setLayoutParams(textParams);
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dip2px(mContext, 1f)); // 设置下方的横线的粗细
			lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); // 设置Tab中的横线位置
			TextView bottomLine = new TextView(mContext);
			bottomLine.setId(R.id.view_tab_line);
			bottomLine.setBackgroundResource(R.drawable.selector_tab_line);
			// Only the tab at currentIndex starts selected, and its underline is rebuilt 2dp thick
			// instead of 1dp.
			if (currentIndex == i) {
				layout.setSelected(true);
				text.setSelected(true);
				bottomLine.setSelected(true);
				lineParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dip2px(mContext, 2f)); // 设置下方的横线的粗细
				lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); // 设置Tab中的横线位置
			}
			bottomLine.setLayoutParams(lineParams);
			// Marks the tapped tab selected and every other tab unselected, then moves the pager;
			// the underline thickness is left to onPageSelected.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < tabContainer.getChildCount(); i++) {
						View tabView = tabContainer.getChildAt(i);
						if (tabView != v) {
							tabView.setSelected(false);
						} else {
							tabView.setSelected(true);
							viewPager.setCurrentItem(i, true);
						}
					}
				}
			});
			layout.addView(text);
			layout.addView(bottomLine);
			tabContainer.addView(layout);
		}
	}

	/**
	 * The back arrow sends a synthetic back key down through onKeyDown, so it behaves like the
	 * hardware back key.
	 */
	private void onClickListener() {
		toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});

		// Attached only after initPager, so the starting selection comes from initTabs rather than
		// from this listener.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int index) {
				currentIndex = index;
				// Finds each tab's views by the ids set in initTabs and gives the chosen tab a 2dp
				// line and every other tab 1dp.
				for (int i = 0; i < tabContainer.getChildCount(); i++) {
					View tabView = tabContainer.getChildAt(i);
					TextView titleView = tabView.findViewById(R.id.view_tab_title);
					TextView lineView = tabView.findViewById(R.id.view_tab_line);
					RelativeLayout.LayoutParams layoutParams;
					if (i == index) {
						layoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dip2px(mContext, 2f));
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					} else {
						layoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dip2px(mContext, 1f));
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					}
					lineView.setLayoutParams(layoutParams);
					tabView.setSelected(i == index);
				}

			}
		});
	}

	/**
	 * 0 隐藏顶部Tabs栏并禁止滑动, 1 显示顶部Tabs栏并允许滑动
	 */
	public void setTabsVisible(int visible) {
		// Values other than 0 and 1 change nothing.
		if (visible == 0) {
			tabContainer.setVisibility(View.GONE); // 隐藏顶部栏
			viewPager.setCanScroll(false);
		} else if (visible == 1) {
			tabContainer.setVisibility(View.VISIBLE); // 显示顶部栏
			viewPager.setCanScroll(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_fragment);
		current = this; // 实例本身
		// Defaults to 1 when the intent carries no intent_buy_type; the value is passed unchanged
		// to every fragment.
		buyType = getIntent().getIntExtra("intent_buy_type", 1); // 默认是1
		tabs = new String[][]{
				{getResources().getString(R.string.vipcenter), "0"},
				{getResources().getString(R.string.vip_buy), "1"}};
		// Order matters: findhById fetches tabContainer and viewPager, which initTabs and
		// initPager use, and tabs must exist before both.
		findhById();
		initTabs();
		initPager();
		onClickListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		current = null;
	}

	/**
	 * Serves fragments straight from the list it is given; getItemPosition and instantiateItem
	 * only defer to FragmentPagerAdapter.
	 */
	public class VipPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		public VipPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}
}
