/*
 * Starts PIN verification on the sign-up screen: it marks verification as running, shows the
 * progress dialog, starts the timer that bounds the wait and sends the first pinverification
 * request. The byte argument of the package constructor is ignored.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class SignupPinRunnable implements Runnable {
	final SignupActivity activity;

	private SignupPinRunnable(final SignupActivity activity) {
		this.activity = activity;
	}

	SignupPinRunnable(final SignupActivity activity, byte unused) {
		this(activity);
	}

	@Override
	public final void run() {
		this.activity.activationInProgress = true;
		this.activity.showProgress(this.activity.getString(R.string.singup_in_progress));
		this.activity.activationTimer = new SignupPinTimer(this).start();
		this.activity.sendSignupRequest("requesttype", "pinverification");
	}
}
