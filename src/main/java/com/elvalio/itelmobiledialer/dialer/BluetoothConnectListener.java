/*
 * Receives the Bluetooth headset profile proxy for CallFrameGUIActivity, counts the connected
 * headsets and closes the proxy at once. Exactly one headset makes it show a toast and send
 * start_bluetooth to the call. Zero or several headsets make it call onNoBluetoothHeadset and open
 * the system Bluetooth settings screen.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.List;

final class BluetoothConnectListener implements BluetoothProfile.ServiceListener {
	final CallFrameGUIActivity activity;

	BluetoothConnectListener(final CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {
		if (profile == BluetoothHeadset.HEADSET) {
			this.activity.bluetoothHeadset = (BluetoothHeadset) proxy;
			Log.d("Jdoe", "Enters in is checked");
			List<BluetoothDevice> devices = this.activity.bluetoothHeadset
					.getConnectedDevices();
			// The device list is read before the proxy is closed, and the activity's
			// bluetoothHeadset field keeps the closed proxy afterwards until onServiceDisconnected
			// sets it to null.
			this.activity.bluetoothAdapter.closeProfileProxy(
					BluetoothProfile.HEADSET, this.activity.bluetoothHeadset);
			Log.d("Jdoe", "Connected headset count : " + devices.size());
			this.activity.connectedHeadsets = devices.size();
			Log.d("Jdoe", "Connected headset count var: "
					+ this.activity.connectedHeadsets);
			// Only a count of exactly one starts Bluetooth audio, so two connected headsets go to
			// the settings branch just as zero does.
			if (this.activity.connectedHeadsets == 1) {
				Toast.makeText(this.activity,
						this.activity.getString(R.string.bluetooth_on),
						Toast.LENGTH_SHORT).show();
				this.activity.sendCallCommand("from_call", "start_bluetooth");
			} else {
				this.activity.onNoBluetoothHeadset();
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
				this.activity.startActivity(intent);
			}
		}
	}

	@Override
	public void onServiceDisconnected(int profile) {
		if (profile == BluetoothHeadset.HEADSET) {
			this.activity.bluetoothHeadset = null;
		}
	}
}
