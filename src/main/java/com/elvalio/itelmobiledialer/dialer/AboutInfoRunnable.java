/*
 * When run, writes the stored text into the AboutActivity view with id info, which is looked up at
 * run time and cast to TextView.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.TextView;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class AboutInfoRunnable implements Runnable {

	final AboutActivity activity;
    final CharSequence text;

	AboutInfoRunnable(final AboutActivity activity, final CharSequence text) {
		this.activity = activity;
        this.text = text;
	}

	@Override
	public final void run() {
		((TextView) activity.findViewById(R.id.info)).setText(this.text);
	}
}
