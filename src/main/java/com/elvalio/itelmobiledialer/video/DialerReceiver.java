/*
 * A duration extra only updates the timer text. Only an intent without it but with call_finish
 * finishes the activity, and an intent with neither is ignored.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The dialer's news of the call: its duration, and its end, which closes the screen. */
final class DialerReceiver extends BroadcastReceiver {
	final VideoCallFrameActivity activity;

	DialerReceiver(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String duration = intent.getStringExtra("display_duration");
		if (duration != null) {
			activity.timerTextView.setText(duration);
		} else if (intent.getStringExtra("call_finish") != null) {
			activity.finish();
		}
	}
}
