/*
 * Forward option of the message popup: a click raises SendMessageActivity's static
 * pendingContactPick flag, then closes the popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Picks a contact once the popup has closed; the chat with them opens with the text ready. */
final class ForwardOptionClickListener implements View.OnClickListener {
	final MessageOptionsPopup popup;

	ForwardOptionClickListener(MessageOptionsPopup popup) {
		this.popup = popup;
	}

	@Override
	public final void onClick(View view) {
		// Raised before dismiss, so the flag is already set when the popup closes.
		SendMessageActivity.pendingContactPick = true;
		popup.dismiss();
	}
}
