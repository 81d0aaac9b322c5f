/*
 * Listens for the DTMF pad opening and then sets CallFrameGUIActivity's handleImage to the close
 * drawable; DtmfPadOpenListener restores the open drawable.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.DtmfPadVisibilityListener;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class DtmfPadCloseListener implements DtmfPadVisibilityListener {
	final CallFrameGUIActivity activity;

	DtmfPadCloseListener(final CallFrameGUIActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onPadOpened() {
		this.activity.handleImage
		.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
	}
}
