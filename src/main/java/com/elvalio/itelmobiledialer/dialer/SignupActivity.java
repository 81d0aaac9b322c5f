/*
 * Holds the sign-up state that its receivers, runnable and timer change: whether a verification is
 * running, whether it succeeded, the current timer and one reused progress dialog. The PIN travels
 * through the preferences key TEMP_PIN, so every request and the stored password read the same
 * value, and each fresh attempt clears it first. Subclasses change how replies are heard by
 * overriding listen, and what finishing does by overriding onSignupFinished.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/**
 * Sign-up: the mobile number goes to the sign-in service through the dialer core (dialerguiintent,
 * "requesttype"), which creates the account and sends its PIN by SMS (sms_ack). This screen reads
 * that SMS itself (SignupSmsReceiver), or takes the PIN typed (pin_received), then asks the service
 * to verify the PIN every 2 s for 20 s (SignupPinTimer). Success stores the account; the core
 * registers it.
 */
public class SignupActivity extends Activity {
	SharedPreferences preferences;
	/**
	 * Set by SignupPinRunnable and cleared by both the failure path and the finish path.
	 */
	boolean activationInProgress;
	boolean signupSucceeded;
	/**
	 * Replaced on each verification; stopWaitingForPin cancels whichever timer is current.
	 */
	CountDownTimer activationTimer;
	final Handler handler = new Handler();
	private String number = "";
	private ProgressDialog progress;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		// In this class one receiver object is registered for the local sign-up replies here and
		// for SMS inside listen, so a single instance hears both.
		receiver = listen();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
	}

	/** The service's replies come to this receiver; this screen's also reads the PIN SMS. */
	BroadcastReceiver listen() {
		BroadcastReceiver smsReceiver = new SignupSmsReceiver(this);
		registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		return smsReceiver;
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		// Only the SMS receiver was registered with the system. A receiver from an overriding
		// listen is registered locally only, and unregisterReceiver throws for a receiver that was
		// never registered.
		if (receiver instanceof SignupSmsReceiver) {
			unregisterReceiver(receiver);
		}
		// Cancels the timer and dismisses the dialog, so neither outlives the activity.
		stopWaitingForPin();
		super.onDestroy();
	}

	public void onSignupClick(View v) {
		number = ((EditText) findViewById(R.id.signup_number)).getText().toString().trim();
		if (number.length() > 0) {
			// Drops any PIN left from an earlier attempt, so the signup request carries an empty
			// pin.
			preferences.edit().remove("TEMP_PIN").commit();
			((TextView) findViewById(R.id.signup_info)).setText(R.string.signup_sending);
			sendSignupRequest("requesttype", "signup");
		}
	}

	/** The PIN typed from the SMS: the service takes it (pin_received), then the verification runs. */
	public void onPinClick(View v) {
		preferences.edit().putString("TEMP_PIN", ((EditText) findViewById(R.id.signup_pin)).getText().toString().trim()).commit();
		sendSignupRequest("requesttype", "pin");
	}

	/** A request to the sign-in service, with the number and the PIN got so far. */
	void sendSignupRequest(String name, String value) {
		// The number is the one last taken by onSignupClick and stays empty before the first
		// click.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent")
				.putExtra(name, value).putExtra("number", number).putExtra("pin", preferences.getString("TEMP_PIN", "")));
	}

	void showProgress(String message) {
		// One dialog is created on first use and reused; later calls only change its message.
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setCancelable(false);
		}
		progress.setMessage(message);
		progress.show();
	}

	/** The service sent the PIN by SMS: the PIN field shows till it comes. */
	void onSmsAcknowledged() {
		((TextView) findViewById(R.id.signup_info)).setText(R.string.signup_waiting_for_pin);
		findViewById(R.id.signup_pin_row).setVisibility(View.VISIBLE);
	}

	void stopWaitingForPin() {
		if (activationTimer != null) {
			activationTimer.cancel();
		}
		if (progress != null) {
			progress.dismiss();
		}
	}

	/** The PIN failed or timed out: a new number or PIN may be tried. */
	void onActivationFailed() {
		// Clearing the flag and TEMP_PIN lets the next signup or pin click start over.
		activationInProgress = false;
		preferences.edit().remove("TEMP_PIN").commit();
		((TextView) findViewById(R.id.signup_info)).setText(R.string.signup_title);
	}

	/** Stores the account: the number, with the PIN as its password. */
	void completeSignup() {
		// The password is whatever TEMP_PIN holds at call time, so this must run before
		// onActivationFailed or a new signup click removes it.
		preferences.edit().putString("username", number).putString("password", preferences.getString("TEMP_PIN", "")).commit();
	}

	void onSignupFinished() {
		// Unlike the failure path, this keeps TEMP_PIN.
		activationInProgress = false;
		stopWaitingForPin();
	}
}
