/*
 * Gives a ViewPager its pages from the caller's list of fragments, used in place rather than
 * copied.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** One page per fragment, in the order of the list. */
final class CallLogPagerAdapter extends FragmentPagerAdapter {
	private final ArrayList fragments;

	CallLogPagerAdapter(FragmentManager manager, ArrayList fragments) {
		super(manager);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// The list is raw, so each element is cast; a non-Fragment fails here.
		return (Fragment) fragments.get(position);
	}

	@Override
	public int getCount() {
		// A change to the list shows only after the pager is told through notifyDataSetChanged.
		return fragments.size();
	}
}
