/*
 * Hosts the phonebook screens inside a tab of a parent RootActivity. When the layout has
 * fragment_container, the list fragment is added in code. showDetails either refreshes a details
 * fragment already placed at showdetails_fragment, or swaps a new one into the container on the
 * back stack. Back and dismissOptions first close a visible options overlay and then pop the
 * details fragment. onBackPressed hands control to the parent's dialer when it finds no details
 * fragment or no overlay view.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

public class PhoneBookContainerActivity extends FragmentActivity implements DetailsHost {

	private PhoneBookFrargment listFragment;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_phone_book_container);
		
		// Only a layout with a container gets the list added in code; in the other layout the
		// title view is hidden instead.
		if(findViewById(R.id.fragment_container) != null)
		{
			// After recreation the fragment manager restores the fragments it held, so adding
			// another list here would stack a duplicate.
			if(savedInstanceState != null)
			{
				return;
			}
			
			listFragment = new PhoneBookFrargment();
			listFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, listFragment).commit();
		}
		else
		{
			View v = findViewById(R.id.title);
			v.setVisibility(View.GONE);
		}
	}	
	
	@Override
	public final void showDetails(Bundle values) {
		// A details fragment found at this id sits beside the list and is updated in place;
		// otherwise a new one replaces the list.
		ShowDetailsFragment details = (ShowDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
		if (details != null) {			
			details.showContact(values);
		} else {		
			ShowDetailsFragment newDetails = new ShowDetailsFragment();			
			newDetails.setArguments(values);				
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// The tag is what onBackPressed and dismissOptions look up, and addToBackStack lets
			// Back bring the list back.
			transaction.replace(R.id.fragment_container,newDetails, "showDetailsFragment");
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	@Override
	public void onBackPressed() {
		// A details fragment counts as present when found either by its layout id or by the tag
		// set in showDetails.
		final boolean noShowDetailsFragment = getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) == null && getSupportFragmentManager().findFragmentByTag("showDetailsFragment") == null;
		if (!noShowDetailsFragment) {
			final View showOptionsLayout = findViewById(R.id.show_options_layout);
			final ListView phoneNoList = (ListView) findViewById(R.id.phoneno);
			if (showOptionsLayout != null) {
				if (showOptionsLayout.getVisibility() == View.VISIBLE) {
					showOptionsLayout.setVisibility(View.GONE);
					phoneNoList.setClickable(true);
					return;
				}
				super.onBackPressed();
				return;
			}
		}

		((RootActivity) getParent()).showDialer();
	}
	   
	/**
	 * Works like onBackPressed, but does nothing at all when no details fragment is shown and
	 * never switches to the dialer.
	 */
	public final void dismissOptions() {
		final boolean noShowDetailsFragment = getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) == null && getSupportFragmentManager().findFragmentByTag("showDetailsFragment") == null;
		if (noShowDetailsFragment) {
			return;
		}
		
		final View showOptionsLayout = findViewById(R.id.show_options_layout);
	    final ListView phoneNoList = (ListView) findViewById(R.id.phoneno);
		if (showOptionsLayout != null) {
			if (showOptionsLayout.getVisibility() == View.VISIBLE) {
				showOptionsLayout.setVisibility(View.GONE);				
				phoneNoList.setClickable(true);
			} else {
				super.onBackPressed();
			}
		}
	}
	

}
