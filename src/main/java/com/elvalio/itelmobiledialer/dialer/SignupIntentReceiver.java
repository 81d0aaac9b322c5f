/*
 * Handles signup broadcasts for SignupActivityWithSMS according to their requesttype extra.
 * Success ends signup and finishes the activity, while sms_ack and pin_received move the flow
 * forward. Failed clears the flags that ActivationPinTimer checks on each tick.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class SignupIntentReceiver extends BroadcastReceiver {
	final SignupActivityWithSMS activity;

	SignupIntentReceiver(final SignupActivityWithSMS activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.elvalio.itelmobiledialer.signupintent")) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) 
			{
				String requestType = bundle.getString("requesttype");
				if (requestType.equalsIgnoreCase("success"))
				{
					this.activity.stopWaitingForPin();
					Toast.makeText(this.activity, R.string.signup_success, Toast.LENGTH_LONG).show();
					activity.signupSucceeded = true;
					activity.activationInProgress = false;
					this.activity.onSignupFinished();
					activity.finish();
				}else if (requestType.equalsIgnoreCase("sms_ack"))
				{
					this.activity.onSmsAcknowledged();
				}
				else if (requestType.equalsIgnoreCase("pin_received"))
				{
					// On pin_received, activation starts by posting SignupActivateRunnable to the
					// activity's handler, and then the PIN wait stops.
					this.activity.handler.post(new SignupActivateRunnable(activity, (byte) 0));
					this.activity.stopWaitingForPin();
				}
				else if (requestType.equalsIgnoreCase("failed"))
				{
					// Clearing activationInProgress makes the next timer tick cancel the timer and
					// report failure, because signupSucceeded is false.
					activity.activationInProgress = false;
					activity.signupSucceeded = false;
				}
			}

	}
}
}
