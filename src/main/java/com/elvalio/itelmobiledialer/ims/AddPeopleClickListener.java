/*
 * Closes the chat's options and opens people selection with the create-group request code; the
 * activity's result handling decides what the picked numbers are used for.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/** Picks people to add: to this group, or with this number into a new group. */
final class AddPeopleClickListener implements View.OnClickListener {
	final SendMessageActivity activity;

	AddPeopleClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.toggleOptions();
		activity.startActivityForResult(new Intent(activity, IMSPeopleSelectionActivity.class),
				SendMessageActivity.PICK_CONTACTS_TO_CREATE_GROUP);
	}
}
