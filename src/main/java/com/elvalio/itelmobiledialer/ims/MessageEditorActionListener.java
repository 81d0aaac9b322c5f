/*
 * Every editor action, not only send, clicks the send button and is reported as handled, so the
 * keyboard's default action does not also run.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.KeyEvent;
import android.widget.TextView;

/** The keyboard's send key sends as the send button does. */
final class MessageEditorActionListener implements TextView.OnEditorActionListener {
	final SendMessageActivity activity;

	MessageEditorActionListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		activity.sendButton.performClick();
		return true;
	}
}
