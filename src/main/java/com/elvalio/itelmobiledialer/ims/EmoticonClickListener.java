/*
 * Hands the tapped button to the activity's togglePad; FileTransferClickListener does the same for
 * its own button.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Shows or hides the emoticon pad. */
final class EmoticonClickListener implements View.OnClickListener {
	final SendMessageActivity activity;

	EmoticonClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.togglePad(view);
	}
}
