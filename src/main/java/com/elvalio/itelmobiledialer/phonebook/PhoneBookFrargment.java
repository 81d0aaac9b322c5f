/*
 * Builds the phonebook pager: a list of page fragments (favourites, then IM contacts only when
 * SIPProvider's IM flag is set, then contacts) goes into a TabPagerAdapter on a ViewPager. The
 * three tab TextViews jump to fixed page indices on click. When a page is selected while a details
 * fragment sits at showdetails_fragment, the favourites or contacts page behind it is refreshed.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneBookFrargment extends Fragment implements View.OnClickListener, PageSelectListener {

	private ViewPager viewPager;
	TextView allTab;
	TextView subscribedTab;
	TextView favouritesTab;
	private FavouritesFragment favouritesFragment;
	private ContactsFragment contactsFragment;
	private ImContactsFragment imContactsFragment;
	private TabPagerAdapter tabAdapter;		
	/**
	 * Inflated once per onCreateView; every tab and pager lookup goes through it.
	 */
	View rootView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.phonebook_main, container, false);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		// Order of this list fixes the page indices: favourites is 0, IM contacts is 1 when
		// present, and contacts is always last.
		List<Fragment> fragments = new ArrayList<Fragment>();
		favouritesFragment = new FavouritesFragment();		
		contactsFragment = new ContactsFragment();
		allTab = (TextView) rootView.findViewById(R.id.all_tab);
		subscribedTab = (TextView) rootView.findViewById(R.id.subscribed_numbers_tab);
		favouritesTab = (TextView) rootView.findViewById(R.id.favourites_tab);
		
		fragments.add(favouritesFragment);
		
		// With IM off the pager has two pages, so contacts moves from index 2 to 1 and the
		// subscribed tab is hidden.
		if (SIPProvider.getInstance().IM){
			imContactsFragment = new ImContactsFragment();	
			fragments.add(imContactsFragment);
		}else {
			subscribedTab.setVisibility(View.GONE);
		}
		
		fragments.add(contactsFragment);

		tabAdapter = new TabPagerAdapter(PhoneBookFrargment.this, fragments);
		viewPager.setAdapter(tabAdapter);		
		viewPager.setCurrentItem(0);		
		allTab.setOnClickListener(this);
		subscribedTab.setOnClickListener(this);
		favouritesTab.setOnClickListener(this);
		viewPager.getOffscreenPageLimit();
		
		// Page 0 is shown first, so the favourites tab starts styled as selected.
		favouritesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
		favouritesTab.setTextColor(getResources().getColor(R.color.white));
		// The listener is given this fragment, which implements PageSelectListener through
		// onPageSelected below.
		viewPager.setOnPageChangeListener(new TabPageChangeListener(PhoneBookFrargment.this));

		return rootView;

	}
	
	
	@Override
	public void onClick(View v) {
		Log.v("Tab id", "" + v.getId());

		switch (v.getId()) {
			case R.id.all_tab:
				// Index 2 is the contacts page only when the IM page exists.
				viewPager.setCurrentItem(2);
				break;
			case R.id.subscribed_numbers_tab:
				// Index 1 is the IM contacts page; its tab is hidden when IM is off.
				viewPager.setCurrentItem(1);
				break;
			case R.id.favourites_tab:
				viewPager.setCurrentItem(0);
				break;
		}
	}

	@Override
	public final void onPageSelected(int position) {
	
		// Refreshing happens only while a details fragment is found at this id, so the single-pane
		// layout skips it.
		ShowDetailsFragment details = (ShowDetailsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
		if (details != null) {			
			// the contacts page is the last one, after the IM contacts page when IM is on
			if(position == tabAdapter.getCount() - 1){
				Log.d("Mkhan", "From Contact View");
				// instantiateItem is used to get the page's fragment object so its data can be
				// reloaded; with IM on the count is 3 and position 2 is contacts, with IM off the
				// count is 2 and position 1 is.
				ContactsFragment contacts = (ContactsFragment) tabAdapter.instantiateItem(viewPager, position);		
		        contacts.refresh();	
			}
			else if(position == 0){
				Log.d("Mkhan", "From Show Fav");
				FavouritesFragment fav = (FavouritesFragment) tabAdapter.instantiateItem(viewPager, 0);		
				fav.refreshFavourites();						
			}
		}
	}

}
