/*
 * Polls SIPProvider.callState once a second on the main thread and finishes the activity at READY.
 * Otherwise it posts itself again, so it keeps running until the call ends or cancel() removes the
 * pending post.
 */
package com.elvalio.itelmobiledialer.video;

import android.os.Handler;
import android.os.Looper;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;

/** Closes the call screen once the call is over, also when the dialer told of its end before the screen listened. */
final class CallWatchdog implements Runnable {
	final VideoCallFrameActivity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());

	CallWatchdog(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	void start() {
		handler.postDelayed(this, 1000);
	}

	void cancel() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (SIPProvider.callState == CallState.READY) {
			activity.finish();
		} else {
			start();
		}
	}
}
