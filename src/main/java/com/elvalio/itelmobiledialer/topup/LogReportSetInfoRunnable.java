/*
 * Runnable that writes the given text into the info TextView of a TopUpLogReportActivity, so a
 * background task can post that update to a handler.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.TextView;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class LogReportSetInfoRunnable implements Runnable{
	LogReportSetInfoRunnable(final TopUpLogReportActivity activity, final CharSequence info) {
		this.activity = activity;
		this.info = info;
	}
	@Override
	public final void run() {
		TextView infoView = (TextView) activity.findViewById(R.id.info);
		infoView.setText(info);
	}
	final TopUpLogReportActivity activity;
	final CharSequence info;
}
