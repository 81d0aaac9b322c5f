/*
 * Reaches the activity's handleImage and keypadButton fields directly, so both must be set before
 * the pad can first close.
 */
package com.elvalio.itelmobiledialer.video;

import android.graphics.Color;

import com.elvalio.itelmobiledialer.customview.DtmfPadStateListener;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/** Runs when the dialpad drawer closes; shows the open handle icon and unmarks the keypad button. */
final class DialpadDrawerCloseListener implements DtmfPadStateListener {
	final VideoCallFrameActivity activity;

	DialpadDrawerCloseListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPadClosed() {
		activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
		activity.keypadButton.setBackgroundColor(Color.TRANSPARENT);
	}
}
