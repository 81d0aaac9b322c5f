/*
 * Follows the call screen's outgoing-level bar in its labels only. Each change clears the labels
 * and highlights level progress + 1; it sets no volume and no activity field.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

final class OutControlSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final CallFrameGUIActivity activity;

	OutControlSeekListener(CallFrameGUIActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
	{
		CallFrameGUIActivity.clearControlLabel(activity, bar);
		CallFrameGUIActivity.highlightControlLabel(activity, bar, progress + 1);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar bar)
	{
	}
}
