/*
 * onDown must return true, or GestureDetector drops the rest of the gesture and onSingleTapUp
 * never arrives; each single tap goes to handleSingleTap.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** A tap on the screen brings the controls back. */
final class GestureListener extends GestureDetector.SimpleOnGestureListener {
	final VideoCallFrameActivity activity;

	GestureListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		activity.handleSingleTap();
		return true;
	}
}
