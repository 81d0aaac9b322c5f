/*
 * When the slide-in ends, it restarts the hide timer through resetHideTimer with the activity's
 * current timer and task, so the 5 s count starts after the animation.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.animation.Animation;

/** Once the controls have slid back in, they hide again 5 s later. */
final class DurationAnimationListener implements Animation.AnimationListener {
	final VideoCallFrameActivity activity;

	DurationAnimationListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.resetHideTimer(activity.hideTimer, activity.hideTimerTask);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
