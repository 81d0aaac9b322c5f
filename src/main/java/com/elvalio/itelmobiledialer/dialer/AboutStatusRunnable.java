/*
 * When run, sets the stored drawable resource as the background of the AboutActivity view with id
 * registration_status, which is looked up at run time.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class AboutStatusRunnable implements Runnable {
	final AboutActivity activity;
    final int statusImage;

	AboutStatusRunnable(final AboutActivity activity, int statusImage) {
		this.activity = activity;
        this.statusImage = statusImage;
	}

	@Override
	public final void run() {
		activity.findViewById(R.id.registration_status).setBackgroundResource(statusImage);
	}
}
