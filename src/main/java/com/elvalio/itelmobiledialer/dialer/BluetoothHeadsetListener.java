/*
 * Follows the same profile-proxy flow as BluetoothConnectListener for CallFrameGUIActivity: it
 * reads the connected headsets, closes the proxy and stores the count. One headset shows a toast
 * and sends start_bluetooth. Any other count shows a no-device toast, sends stop_bluetooth and
 * unchecks bluetoothButton instead of opening settings.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.List;

final class BluetoothHeadsetListener implements BluetoothProfile.ServiceListener {
	final CallFrameGUIActivity activity;

	BluetoothHeadsetListener(final CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("NewApi")
	@Override
	public final void onServiceConnected(int profile, BluetoothProfile proxy) {
		if (profile == BluetoothHeadset.HEADSET) {
			this.activity.bluetoothHeadset = (BluetoothHeadset) proxy;
			Log.d("Jdoe", "Enters");
			List<BluetoothDevice> devices = this.activity.bluetoothHeadset
					.getConnectedDevices();
			this.activity.bluetoothAdapter.closeProfileProxy(
					BluetoothProfile.HEADSET, this.activity.bluetoothHeadset);
			Log.d("Jdoe", "Connected headset count : " + devices.size());
			this.activity.connectedHeadsets = devices.size();
			// Zero headsets and two or more headsets both fall into the else branch, so the toggle
			// is reset whenever the count is not exactly one.
			if (this.activity.connectedHeadsets == 1) {
				Toast.makeText(this.activity, R.string.bluetooth_on,
						Toast.LENGTH_LONG).show();
				this.activity.sendCallCommand("from_call", "start_bluetooth");
			} else {
				Toast.makeText(this.activity, R.string.no_connected_device,
						Toast.LENGTH_LONG).show();
				this.activity.sendCallCommand("from_call", "stop_bluetooth");
				this.activity.bluetoothButton.setChecked(false);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(int profile) {
		if (profile == BluetoothHeadset.HEADSET) {
			this.activity.bluetoothHeadset = null;
		}
	}
}
