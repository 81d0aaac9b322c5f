/*
 * Passes the call screen's mute check box state to CallFrameGUIActivity.sendMuteCommand, with the
 * checked state unchanged.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class MuteCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final CallFrameGUIActivity activity;

	MuteCheckListener(CallFrameGUIActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		CallFrameGUIActivity.sendMuteCommand(activity, isChecked);
	}
}
