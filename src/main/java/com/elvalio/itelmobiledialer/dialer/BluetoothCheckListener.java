/*
 * Forwards the call screen's Bluetooth check box to CallFrameGUIActivity.toggleBluetooth, passing
 * the new checked state straight through.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class BluetoothCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final CallFrameGUIActivity activity;

	BluetoothCheckListener(CallFrameGUIActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		activity.toggleBluetooth(isChecked);
	}
}
