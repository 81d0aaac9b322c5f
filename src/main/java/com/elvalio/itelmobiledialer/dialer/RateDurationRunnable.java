/*
 * When run, fills ITelMobileDialerGUI's rate and duration labels by appending each stored value
 * directly to its localized prefix. No separator is added, so a rate of "0.05" follows the rate
 * label text immediately.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class RateDurationRunnable implements Runnable {

	final ITelMobileDialerGUI gui;
    final String rate;
    final String duration;

	RateDurationRunnable(final ITelMobileDialerGUI gui, final String rate, final String duration) {
		this.gui = gui;
        this.rate = rate;
        this.duration = duration;
	}

	@Override
	public final void run() {
		this.gui.rateText.setText(
                this.gui.getString(R.string.rate) + this.rate);
        this.gui.durationText.setText(
                this.gui.getString(R.string.duration) + this.duration);
	}
}
