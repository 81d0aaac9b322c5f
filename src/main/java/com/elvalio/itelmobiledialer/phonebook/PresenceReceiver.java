/*
 * Local broadcast receiver registered by ImContactsFragment; only intents with a presence extra
 * make it re-read the list, and other intents on the same action are ignored.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The dialer core announces another user's presence (a NOTIFY): the IM contacts read it afresh. */
final class PresenceReceiver extends BroadcastReceiver {
	final ImContactsFragment fragment;

	PresenceReceiver(ImContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("presence")) {
			fragment.refresh();
		}
	}
}
