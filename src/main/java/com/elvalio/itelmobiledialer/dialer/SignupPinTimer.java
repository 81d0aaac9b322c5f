/*
 * Counts down 20 seconds in 2-second ticks for the SignupActivity PIN flow, resending a
 * pinverification request while activationInProgress is set. When that flag is cleared, or time
 * runs out without signupSucceeded, it shows the invalid-password toast, calls onActivationFailed
 * and stops the PIN wait.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class SignupPinTimer extends CountDownTimer {
    final SignupPinRunnable runnable;

	SignupPinTimer(final SignupPinRunnable runnable) {
		super(20000, 2000);
		this.runnable = runnable;
	}
	
	@Override
	public final void onTick(long millisUntilFinished) {
		if (this.runnable.activity.activationInProgress)
		{
			this.runnable.activity.sendSignupRequest("requesttype", "pinverification");
			Log.d("Signup", "Sending intent mesage to Service for pinverification");
		}else {
			// activation is unsuccessful
			this.runnable.activity.activationTimer.cancel();
			// This branch runs only when activation has stopped and signup has not succeeded; a
			// success sets signupSucceeded first, so the toast is skipped.
			if (!this.runnable.activity.signupSucceeded){
				Toast.makeText(this.runnable.activity, R.string.invalid_password, Toast.LENGTH_LONG).show();
				this.runnable.activity.onActivationFailed();
				this.runnable.activity.stopWaitingForPin();
				this.runnable.activity.signupSucceeded = false;
			}
		}
	}
	
	@Override
	public final void onFinish() {
		// activation is unsuccessful
		if (!this.runnable.activity.signupSucceeded){
			Toast.makeText(this.runnable.activity, R.string.invalid_password, Toast.LENGTH_LONG).show();
			this.runnable.activity.onActivationFailed();
			this.runnable.activity.stopWaitingForPin();
			this.runnable.activity.signupSucceeded = false;
		}
	}

}
