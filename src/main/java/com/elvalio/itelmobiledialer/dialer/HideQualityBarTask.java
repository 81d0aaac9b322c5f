/*
 * Wraps the shutdown of one CallFrameGUIActivity in a Runnable. It keeps the activity it was built
 * with and acts on that activity only.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.media.LinkQualityMonitor;

final class HideQualityBarTask implements Runnable
{
	final CallFrameGUIActivity activity;

	HideQualityBarTask(CallFrameGUIActivity activity, byte unused)
	{
		this.activity = activity;
	}

	// The call is over: the ratings stop and the screen closes once its last status has shown
	@Override
	public final void run()
	{
		LinkQualityMonitor.setRating(null);
		activity.finish();
	}
}
