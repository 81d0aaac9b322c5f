/*
 * Called off the main thread, it posts itself to mainHandler and returns. On the main thread it
 * starts both slide animations, but only while buttonsLayout is VISIBLE, so later runs do nothing
 * once the controls are hidden.
 */
package com.elvalio.itelmobiledialer.video;

import android.os.Looper;
import android.view.View;

import java.util.TimerTask;

/** Slides the controls away; runs on the timer's thread, so it posts itself to the main thread. */
final class HideControlsTask extends TimerTask {
	final VideoCallFrameActivity activity;

	HideControlsTask(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			activity.mainHandler.post(this);
		} else if (activity.buttonsLayout.getVisibility() == View.VISIBLE) {
			activity.buttonsLayout.startAnimation(activity.buttonsSlideDownAnim);
			activity.durationLayout.startAnimation(activity.durationSlideUpAnim);
		}
	}
}
