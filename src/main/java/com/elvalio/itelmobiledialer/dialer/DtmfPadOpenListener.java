/*
 * Listens for the DTMF pad closing and then sets CallFrameGUIActivity's handleImage back to the
 * open drawable, the counterpart of DtmfPadCloseListener.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.DtmfPadStateListener;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class DtmfPadOpenListener implements DtmfPadStateListener {
	final CallFrameGUIActivity activity;

	DtmfPadOpenListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPadClosed() {
		activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
	}
}
