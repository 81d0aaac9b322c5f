/*
 * Sets the registration_state image to the drawable id given at construction. Being a Runnable, it
 * can be handed to the UI thread, where view changes must happen.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/** Shows whether the account is registered. */
final class StateIconUpdateRunnable implements Runnable {
	final SendMessageActivity activity;
	final int icon;

	StateIconUpdateRunnable(SendMessageActivity activity, int icon) {
		this.activity = activity;
		this.icon = icon;
	}

	@Override
	public final void run() {
		((ImageView) activity.findViewById(R.id.registration_state)).setImageResource(icon);
	}
}
