/*
 * Star listener for ShowDetailsFragment: it reuses ActivityFavouriteListener.toggleFavourite with
 * the fragment's activity, then redraws the fragment's icon.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

/** The star: flips the contact's favourite flag in the phone book, then its icon. */
final class FragmentFavouriteListener implements View.OnClickListener {
	final ShowDetailsFragment fragment;

	FragmentFavouriteListener(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		ActivityFavouriteListener.toggleFavourite(fragment.getActivity(), fragment.contactId);
		fragment.updateFavouriteIcon();
	}
}
