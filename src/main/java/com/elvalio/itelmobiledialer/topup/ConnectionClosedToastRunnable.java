/*
 * Shows a short connection-closed toast when run, using the activity held by the given
 * LogReportHost as the toast's context.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class ConnectionClosedToastRunnable implements Runnable {
	ConnectionClosedToastRunnable(final LogReportHost host) {
		this.host = host;
	}
	@Override
	public final void run() {
		Toast toast = Toast.makeText(host.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT);
		toast.show();
	}
	final LogReportHost host;
}
