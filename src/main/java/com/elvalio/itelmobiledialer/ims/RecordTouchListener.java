/*
 * Turns touches on the record button into recording: a press starts it, and any later event except
 * a move stops it, but only while a recorder exists.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.MotionEvent;
import android.view.View;

/** Records while the button is held. */
final class RecordTouchListener implements View.OnTouchListener {
	final SoundRecorderFragment fragment;

	RecordTouchListener(SoundRecorderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			fragment.startRecording();
		} else if (event.getAction() != MotionEvent.ACTION_MOVE && fragment.recorder != null) {
			fragment.stopRecording();
		}
		// Returning true consumes the gesture, so the move and up events that follow keep coming
		// to this listener.
		return true;
	}
}
