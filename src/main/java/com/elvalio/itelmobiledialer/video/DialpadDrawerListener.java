/*
 * Reacts to the dialpad drawer opening by switching the drawer handle to its close icon and
 * marking the keypad button pressed, using the activity's view fields.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.customview.DtmfPadVisibilityListener;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class DialpadDrawerListener implements DtmfPadVisibilityListener {
	final VideoCallFrameActivity activity;

	DialpadDrawerListener(VideoCallFrameActivity activity)	{
		this.activity = activity;
	}
	@Override
	public final void onDrawerOpened() {
		activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
		activity.keypadButton.setBackgroundResource(R.drawable.btn_rec_pressed);
	}
}
