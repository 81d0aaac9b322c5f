/*
 * Hands the tapped button to the activity's togglePad, the same call the emoticon button makes.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Shows or hides the attachment pad. */
final class FileTransferClickListener implements View.OnClickListener {
	final SendMessageActivity activity;

	FileTransferClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.togglePad(view);
	}
}
