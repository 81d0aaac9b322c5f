/*
 * Switches between the send and voice buttons as the message text empties or fills; only
 * afterTextChanged acts.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** With file transfer the send button shows only while there is text, the voice button only while there is none. */
final class MessageTextWatcher implements TextWatcher {
	final SendMessageActivity activity;

	MessageTextWatcher(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// The first typed character shows send and hides voice, and deleting the last one does the
		// reverse; both are set together, so one shows at a time.
		activity.sendButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
		activity.soundButton.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
	}
}
