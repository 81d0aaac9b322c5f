/*
 * Receiver held by ShowDetailsFragment; every broadcast it gets calls dismissOptions on the host,
 * which must be a PhoneBookContainerActivity or the cast throws ClassCastException.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The dialer asks the details screens to step back: as Back, the options close first. */
final class FragmentDialpadReceiver extends BroadcastReceiver {
	final ShowDetailsFragment fragment;

	FragmentDialpadReceiver(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		((PhoneBookContainerActivity) fragment.getActivity()).dismissOptions();
	}
}
