/*
 * Leave option of a chat: closes the options panel, then sends leavegroup for
 * SendMessageActivity's static groupId to the dialer core.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Leaves the group; the chat stays to read. */
final class LeaveChatClickListener implements View.OnClickListener {
	final SendMessageActivity activity;

	LeaveChatClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.toggleOptions();
		activity.sendDialerCommand("leavegroup", SendMessageActivity.groupId);
	}
}
