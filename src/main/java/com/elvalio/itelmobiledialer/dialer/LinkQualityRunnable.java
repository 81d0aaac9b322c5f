/*
 * Lets the link-quality refresh be posted as a Runnable; each run calls the static
 * updateLinkQuality for the activity it holds.
 */
package com.elvalio.itelmobiledialer.dialer;

final class LinkQualityRunnable implements Runnable
{
	final CallFrameGUIActivity activity;

	LinkQualityRunnable(CallFrameGUIActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		CallFrameGUIActivity.updateLinkQuality(activity);
	}
}
