/*
 * When run, writes the stored text into the RateActivity view with id info, which is looked up at
 * run time and cast to TextView.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.TextView;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class RateInfoRunnable implements Runnable {

	final RateActivity activity;
    final CharSequence text;

	RateInfoRunnable(final RateActivity activity,final  CharSequence text) {
		this.activity = activity;
        this.text = text;
	}

	@Override
	public final void run() {
		((TextView) activity.findViewById(R.id.info)).setText(this.text);
	}
}
