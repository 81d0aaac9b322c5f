/*
 * Shows a long not-connected toast on the confirm host's activity when run; TopUpSubmitTask posts
 * it when it cannot connect.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class TopUpSubmitFailedRunnable implements Runnable {
	TopUpSubmitFailedRunnable(final TopUpSubmitTask submitTask) {
		this.submitTask = submitTask;
	}
	@Override
	public final void run() {
		Toast toast = Toast.makeText(submitTask.host.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG);
		toast.show();
	}
	final TopUpSubmitTask submitTask;
}
