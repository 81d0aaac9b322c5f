/*
 * Shows a long not-connected toast when run, reaching the activity through the owning
 * OperatorLoadTask's click listener; that task posts it on connection failure.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class NotConnectedToastRunnable implements Runnable {
	NotConnectedToastRunnable(final OperatorLoadTask owner) {
		this.owner = owner;
	}
	@Override
	public final void run() {
		Toast toast = Toast.makeText(owner.clickListener.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG);
		toast.show();
	}
	final OperatorLoadTask owner;
}
