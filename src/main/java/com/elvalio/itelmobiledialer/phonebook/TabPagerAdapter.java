/*
 * FragmentPagerAdapter that serves fragments from a list, in list order. The package constructor
 * builds it on a PhoneBookFrargment's child fragment manager; the public one accepts any manager.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** The pages of a tabbed screen: the phone book's, kept in its fragment's own fragment manager, and the messages tab's. */
public final class TabPagerAdapter extends FragmentPagerAdapter {
	/**
	 * The list is held as given and read on each getItem and getCount call.
	 */
	private final List<? extends Fragment> fragments;

	TabPagerAdapter(PhoneBookFrargment fragment, List<Fragment> fragments) {
		this(fragment.getChildFragmentManager(), fragments);
	}

	public TabPagerAdapter(FragmentManager manager, List<? extends Fragment> fragments) {
		super(manager);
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
