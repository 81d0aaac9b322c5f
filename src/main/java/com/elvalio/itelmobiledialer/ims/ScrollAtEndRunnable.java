/*
 * Moves the message list to its first row, index 0, whatever the adapter holds.
 */
package com.elvalio.itelmobiledialer.ims;

/** No older messages came: stays at the first. */
final class ScrollAtEndRunnable implements Runnable {
	final SendMessageActivity activity;

	ScrollAtEndRunnable(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.messageList.setSelection(0);
	}
}
