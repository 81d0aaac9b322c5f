/*
 * Passes each change of the speaker toggle, with its new checked state, to the call screen's
 * static sendSpeakerCommand. This also happens when setChecked changes the state from code.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class SpeakerCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final CallFrameGUIActivity activity;

	SpeakerCheckListener(CallFrameGUIActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		CallFrameGUIActivity.sendSpeakerCommand(activity, isChecked);
	}
}
