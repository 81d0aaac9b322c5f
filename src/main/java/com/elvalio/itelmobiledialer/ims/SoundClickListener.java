/*
 * Forwards the click, with the clicked view, to the activity's togglePad.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Shows or hides the voice recorder pad. */
final class SoundClickListener implements View.OnClickListener {
	final SendMessageActivity activity;

	SoundClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.togglePad(view);
	}
}
