/*
 * Opens the members dialog with the chat's selected numbers only when the static isGroup flag is
 * set; in a one-to-one chat the tap does nothing.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** In a group chat, shows its members. */
final class ContactInfoClickListener implements View.OnClickListener {
	final SendMessageActivity activity;

	ContactInfoClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (SendMessageActivity.isGroup) {
			activity.showMembersDialog(activity.selectedNumbers);
		}
	}
}
