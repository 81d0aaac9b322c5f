/*
 * Selects the last row, count minus one, read when this runs, so rows added after it was built are
 * counted.
 */
package com.elvalio.itelmobiledialer.ims;

/** Shows the newest message, the one just sent. */
final class ScrollAfterSendRunnable implements Runnable {
	final SendMessageActivity activity;

	ScrollAfterSendRunnable(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.messageList.setSelection(activity.chatAdapter.getCount() - 1);
	}
}
