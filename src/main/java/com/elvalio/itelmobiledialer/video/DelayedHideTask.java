/*
 * Runs on a Timer thread and leaves the posting to the main thread to HideControlsTask; for
 * example, a tap 3 s earlier leaves the controls shown.
 */
package com.elvalio.itelmobiledialer.video;

import java.util.TimerTask;

/** Hides the controls unless the screen was tapped again within the last 5 s. */
final class DelayedHideTask extends TimerTask {
	final VideoCallFrameActivity activity;

	DelayedHideTask(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (System.currentTimeMillis() - activity.lastTouchTime >= 5000) {
			new HideControlsTask(activity).run();
		}
	}
}
