/*
 * Receiver held by ShowDetailsActivity; every broadcast it gets becomes a Back press on that
 * activity, and the intent's contents are not read.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The dialer asks the details screens to step back: as Back, the options close first. */
final class ActivityDialpadReceiver extends BroadcastReceiver {
	final ShowDetailsActivity activity;

	ActivityDialpadReceiver(ShowDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.onBackPressed();
	}
}
