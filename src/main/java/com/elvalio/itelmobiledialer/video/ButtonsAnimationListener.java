/*
 * Attached to the slide-away animation. When it ends, the buttons and duration layouts become
 * INVISIBLE, which is the state HideControlsTask checks before it hides them again.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.View;
import android.view.animation.Animation;

/** Once the controls have slid away they stay hidden. */
final class ButtonsAnimationListener implements Animation.AnimationListener {
	final VideoCallFrameActivity activity;

	ButtonsAnimationListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.buttonsLayout.setVisibility(View.INVISIBLE);
		activity.durationLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
