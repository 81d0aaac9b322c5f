/*
 * Toggles the activity's options, then opens IMSPeopleSelectionActivity with selectedNumbers under
 * the extra "members"; the result comes back under PICK_CONTACTS_TO_REMOVE_MEMBER.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/** Picks members to remove from the group. */
final class RemovePeopleClickListener implements View.OnClickListener {
	final SendMessageActivity activity;

	RemovePeopleClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.toggleOptions();
		activity.startActivityForResult(new Intent(activity, IMSPeopleSelectionActivity.class)
				.putExtra("members", activity.selectedNumbers), SendMessageActivity.PICK_CONTACTS_TO_REMOVE_MEMBER);
	}
}
