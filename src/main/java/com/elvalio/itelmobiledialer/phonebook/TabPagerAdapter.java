package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** The phone book's pages, kept in the phone book fragment's own fragment manager. */
final class TabPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments;

	TabPagerAdapter(PhoneBookFrargment fragment, List<Fragment> fragments) {
		super(fragment.getChildFragmentManager());
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
