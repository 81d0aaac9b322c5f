/*
 * Starts people selection from the fragment rather than its activity, so the result with the
 * create-group code comes back to the fragment's onActivityResult.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/** Picks the people and name of a new group; the fragment's result handler opens its chat. */
final class CreateGroupClickListener implements View.OnClickListener {
	final IMSHistoryFragment fragment;

	CreateGroupClickListener(IMSHistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.startActivityForResult(new Intent(fragment.getActivity(), IMSPeopleSelectionActivity.class), SendMessageActivity.PICK_CONTACTS_TO_CREATE_GROUP);
	}
}
