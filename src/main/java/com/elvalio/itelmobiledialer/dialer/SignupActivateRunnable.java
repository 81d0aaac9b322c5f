/*
 * Starts PIN activation on SignupActivityWithSMS: it sets activationInProgress, shows the progress
 * message, starts a new ActivationPinTimer and sends the first pinverification request.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class SignupActivateRunnable implements Runnable {
	final SignupActivityWithSMS activity;

	private SignupActivateRunnable(final SignupActivityWithSMS activity) {
		this.activity = activity;
	}

	SignupActivateRunnable(final SignupActivityWithSMS activity, byte unused) {
		this(activity);
	}
	
	@Override
	public final void run() {
		// The flag must be true before the timer starts, because each tick resends the request
		// only while the flag stays set.
		this.activity.activationInProgress = true;
		Log.d("Signup", "OnActivateRunnable");
		this.activity.showProgress(this.activity.getString(R.string.singup_in_progress));
		this.activity.activationTimer = new ActivationPinTimer(this).start();
		this.activity.sendSignupRequest("requesttype", "pinverification");
	}

}
