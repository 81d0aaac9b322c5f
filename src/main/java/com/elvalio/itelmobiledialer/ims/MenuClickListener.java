/*
 * Menu button handler that only toggles SendMessageActivity's options panel.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Opens or closes the chat's options. */
final class MenuClickListener implements View.OnClickListener {
	final SendMessageActivity activity;

	MenuClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.toggleOptions();
	}
}
