package com.elvalio.itelmobiledialer.ims;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** The messages tab's pages. */
final class ImsPagerAdapter extends FragmentPagerAdapter {
	final List<Fragment> pages;

	ImsPagerAdapter(FragmentManager manager, List<? extends Fragment> pages) {
		super(manager);
		this.pages = (List<Fragment>) pages;
	}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position);
	}

	@Override
	public int getCount() {
		return pages.size();
	}
}
