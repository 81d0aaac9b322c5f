/*
 * Reads the activity's selected numbers and group name when it runs, not when it is posted.
 */
package com.elvalio.itelmobiledialer.ims;

/** Asks the dialer core for the group this chat was started for. */
final class CreateGroupRunnable implements Runnable {
	final SendMessageActivity activity;

	CreateGroupRunnable(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.createGroup(activity.selectedNumbers, activity.groupName);
	}
}
