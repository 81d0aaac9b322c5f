/*
 * Drives signup for SignupActivity from two broadcasts: an incoming SMS and the app's
 * signupintent. An SMS from the expected sender stores its body as TEMP_PIN in preferences and
 * posts SignupPinRunnable. The signupintent branch handles success, sms_ack, pin_received and
 * failed as SignupIntentReceiver does, except that success also calls completeSignup and
 * pin_received posts SignupPinRunnable on a new Handler.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class SignupSmsReceiver extends BroadcastReceiver {
	final SignupActivity activity;

	SignupSmsReceiver(final SignupActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Object[] pdus = (Object[]) bundle.get("pdus");
				// Only the first PDU is decoded, so the body read here is that of the first
				// message part.
				SmsMessage sms = SmsMessage.createFromPdu((byte[])pdus[0]);

				String message = sms.getMessageBody();
				String senderNum = sms.getOriginatingAddress();	
				// The sender address is compared case-insensitively with the signup_sms_token
				// string, and an SMS from any other sender is ignored.
				if (senderNum.equalsIgnoreCase(this.activity.getString(R.string.signup_sms_token))){
					Toast.makeText(this.activity, senderNum + ":"+ message, Toast.LENGTH_LONG).show();
					// commit writes the PIN synchronously, so it is stored before the posted
					// SignupPinRunnable runs.
					activity.preferences.edit().putString("TEMP_PIN", message).commit();
					new Handler().post(new SignupPinRunnable(activity, (byte) 0));
					this.activity.stopWaitingForPin();
				}
			}}else if (intent.getAction().equals("com.elvalio.itelmobiledialer.signupintent")) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) 
				{
					String requestType = bundle.getString("requesttype");
					if (requestType.equalsIgnoreCase("success"))
					{
						this.activity.stopWaitingForPin();
						this.activity.completeSignup();
						Toast.makeText(this.activity, R.string.signup_success, Toast.LENGTH_LONG).show();
						activity.signupSucceeded = true;
						this.activity.onSignupFinished();
						activity.finish();
					}else if (requestType.equalsIgnoreCase("sms_ack"))
					{
						this.activity.onSmsAcknowledged();
					}
					else if (requestType.equalsIgnoreCase("pin_received"))
					{
						new Handler().post(new SignupPinRunnable(activity, (byte) 0));
						this.activity.stopWaitingForPin();
					}
					else if (requestType.equalsIgnoreCase("failed"))
					{
						activity.activationInProgress = false;
						activity.signupSucceeded = false;
					}
				}
	
		}
	}
}
