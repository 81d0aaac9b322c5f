/*
 * Moves the message list to activity.position. The value is read when this runs, not when it is
 * built, so it must be set by then.
 */
package com.elvalio.itelmobiledialer.ims;

/** Keeps the message read before an older page came in view. */
final class ScrollAfterPageRunnable implements Runnable {
	final SendMessageActivity activity;

	ScrollAfterPageRunnable(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.messageList.setSelection(activity.position);
	}
}
