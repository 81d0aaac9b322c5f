/*
 * Passes each change of the sound toggle, with its new checked state, to the call screen's static
 * sendSoundCommand. This also happens when setChecked changes the state from code.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class SoundCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final CallFrameGUIActivity activity;

	SoundCheckListener(CallFrameGUIActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		CallFrameGUIActivity.sendSoundCommand(activity, isChecked);
	}
}
