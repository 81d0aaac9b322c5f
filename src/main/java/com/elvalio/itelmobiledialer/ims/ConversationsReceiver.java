/*
 * Any intent this receiver is registered for makes the activity reload all conversation lists; the
 * intent's action and extras are never read.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Reloads the conversation lists when the dialer core announces a message or a group change. */
final class ConversationsReceiver extends BroadcastReceiver {
	final IMSFragmentActivity activity;

	ConversationsReceiver(IMSFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.reloadConversations();
	}
}
