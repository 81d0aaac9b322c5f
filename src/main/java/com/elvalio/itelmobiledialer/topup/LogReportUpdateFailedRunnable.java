/*
 * Shows a long update-failed toast on the LogReportLoadTask's activity when run; the task posts it
 * when it cannot connect.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class LogReportUpdateFailedRunnable implements Runnable {
	LogReportUpdateFailedRunnable(final LogReportLoadTask loadTask) {
		this.loadTask = loadTask;
	}
	@Override
	public final void run() {
		Toast toast = Toast.makeText(loadTask.activity, R.string.update_failed_alert, Toast.LENGTH_LONG);
		toast.show();
	}
	final LogReportLoadTask loadTask;
}
