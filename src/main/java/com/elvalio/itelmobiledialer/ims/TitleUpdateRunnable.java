/*
 * Carries one title string to the activity's setTitle; as a Runnable it can run on the UI thread,
 * where the title must be set.
 */
package com.elvalio.itelmobiledialer.ims;

/** Shows the account's registration status as the title. */
final class TitleUpdateRunnable implements Runnable {
	final SendMessageActivity activity;
	final String title;

	TitleUpdateRunnable(SendMessageActivity activity, String title) {
		this.activity = activity;
		this.title = title;
	}

	@Override
	public final void run() {
		activity.setTitle(title);
	}
}
