/*
 * Listens only for the service's replies, with no SMS receiver, and stores the account when
 * sign-up finishes. It stores first, then lets the base class stop the timer and the dialog.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;

/**
 * Sign-up following the service's replies alone (SignupIntentReceiver): the PIN is typed from the
 * SMS, and the verification runs on pin_received (ActivationPinTimer).
 */
public final class SignupActivityWithSMS extends SignupActivity {
	@Override
	BroadcastReceiver listen() {
		return new SignupIntentReceiver(this);
	}

	@Override
	void onSignupFinished() {
		completeSignup();
		super.onSignupFinished();
	}
}
