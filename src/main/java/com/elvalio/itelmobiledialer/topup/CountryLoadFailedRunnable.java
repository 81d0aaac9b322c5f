/*
 * Shows a long not-connected toast when run, reaching the activity through the task's click
 * listener; CountryLoadTask posts it when connecting fails.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class CountryLoadFailedRunnable implements Runnable {
	CountryLoadFailedRunnable(final CountryLoadTask loadTask) {
		this.loadTask = loadTask;
	}
	@Override
	public final void run() {
		Toast toast = Toast.makeText(loadTask.clickListener.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG);
		toast.show();
	}
	final CountryLoadTask loadTask;
}
