/*
 * Keeps the three tab headers of IMSFragmentActivity in step with the ViewPager and ends edit
 * modes as the pager moves. The selected page's tab gets its _selected background and white text,
 * while the other two get the plain background and black text. Pages 0 and 1 then call
 * onLeftOrMiddleTabSelected, and page 2 calls onRightTabSelected.
 */
package com.elvalio.itelmobiledialer.ims;

import android.support.v4.view.ViewPager;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/** Updates the tab headers when the page changes. */
final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
	final IMSFragmentActivity activity;

	TabPageChangeListener(IMSFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {

		// Reaching idle ends edit mode in firstTabFragment, and the start of a drag ends it in
		// secondTabFragment; SCROLL_STATE_SETTLING changes nothing.
		switch (state) {

		case ViewPager.SCROLL_STATE_IDLE:
			activity.firstTabFragment.exitEditMode();
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			activity.secondTabFragment.exitEditMode();
			break;
		case ViewPager.SCROLL_STATE_SETTLING:

			break;
		}
	}

	/**
	 * Scroll progress is not used.
	 */
	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		// Only positions 0 to 2 are handled; any other position leaves the tabs as they were.
		switch (position) {
		case 0:
			activity.leftTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
			activity.middleTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
			activity.rightTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_right);
			activity.leftTab.setTextColor(activity.getResources().getColor(
					android.R.color.white));
			activity.middleTab.setTextColor(activity.getResources().getColor(
					android.R.color.black));
			activity.rightTab.setTextColor(activity.getResources().getColor(
					android.R.color.black));
			activity.onLeftOrMiddleTabSelected();
			break;
		case 1:
			activity.leftTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_left);
			activity.middleTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
			activity.rightTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_right);
			activity.leftTab.setTextColor(activity.getResources().getColor(
					android.R.color.black));
			activity.middleTab.setTextColor(activity.getResources().getColor(
					android.R.color.white));
			activity.rightTab.setTextColor(activity.getResources().getColor(
					android.R.color.black));
			activity.onLeftOrMiddleTabSelected();
			break;
		case 2:
			activity.leftTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_left);
			activity.middleTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
			activity.rightTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
			activity.leftTab.setTextColor(activity.getResources().getColor(
					android.R.color.black));
			activity.middleTab.setTextColor(activity.getResources().getColor(
					android.R.color.black));
			activity.rightTab.setTextColor(activity.getResources().getColor(
					android.R.color.white));
			activity.onRightTabSelected();
			break;

		default:
			break;
		}
	}
}
