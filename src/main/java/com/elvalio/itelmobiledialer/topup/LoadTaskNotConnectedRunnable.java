/*
 * Shows a long not-connected toast on the MobileTopUpLoadTask's activity when run; the task posts
 * it to the handler when its connection attempt fails.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class LoadTaskNotConnectedRunnable implements Runnable {
	LoadTaskNotConnectedRunnable(final MobileTopUpLoadTask loadTask) {
		this.loadTask = loadTask;
	}
	@Override
	public final void run() {
		Toast toast = Toast.makeText(loadTask.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG);
		toast.show();
	}
	final MobileTopUpLoadTask loadTask;
}
