/*
 * Pager listener that restyles the three tabs (favourites, subscribed, all) so that only the tab
 * for the selected page has the selected background and white text. It then passes the page
 * position on to the fragment.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/** Keeps the tab strip on the page shown and tells the phone book which page that is. */
final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
	/**
	 * PLAIN and SELECTED are indexed by tab: left, middle, right.
	 */
	private static final int[] PLAIN = { R.drawable.viewpager_tab_background_left,
			R.drawable.viewpager_tab_background_middle, R.drawable.viewpager_tab_background_right };
	private static final int[] SELECTED = { R.drawable.viewpager_tab_background_left_selected,
			R.drawable.viewpager_tab_background_middle_selected, R.drawable.viewpager_tab_background_right_selected };
	final PhoneBookFrargment fragment;

	TabPageChangeListener(PhoneBookFrargment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onPageSelected(int position) {
		TextView[] tabs = { fragment.favouritesTab, fragment.subscribedTab, fragment.allTab };
		// The tabs stand in page order; without IM the middle tab is hidden and has no page.
		int selected = position > 0 && fragment.subscribedTab.getVisibility() == View.GONE ? position + 1 : position;
		// With the middle tab gone there are two pages, and page 1 maps to tab 2 (all) while page
		// 0 stays tab 0; with it shown, pages and tabs match one to one.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setBackgroundResource(i == selected ? SELECTED[i] : PLAIN[i]);
			tabs[i].setTextColor(fragment.getResources().getColor(i == selected ? R.color.white : R.color.black));
		}
		// The fragment gets the page position, not the mapped tab index.
		fragment.onPageSelected(position);
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}
}
