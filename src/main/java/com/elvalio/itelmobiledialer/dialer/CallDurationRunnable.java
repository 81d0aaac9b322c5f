/*
 * Ticks the call duration. Each run shows the duration and reposts itself a second later, and the
 * loop stops by itself once SIPProvider's call state is no longer CONNECTED.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;

final class CallDurationRunnable implements Runnable
{
	final ITelMobileDialerGUI activity;

	CallDurationRunnable(ITelMobileDialerGUI activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if (SIPProvider.callState != CallState.CONNECTED)
			return;
		activity.showDuration();
		activity.handler.postDelayed(this, 1000);
	}
}
