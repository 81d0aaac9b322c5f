/*
 * Refresh button listener and broadcast receiver of the log screen. A click collects the pending
 * top-up ids from the database and starts the load task. A status reply reloads the log cursor,
 * then posts the pending count and a status icon through the activity's handler. A closed
 * connection posts a toast instead.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/**
 * The log report's refresh button and reply receiver: asks about the pending top-ups, then shows
 * the log again with their new states.
 */
final class LogReportHost extends BroadcastReceiver implements View.OnClickListener {
	LogReportHost(final TopUpLogReportActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(final View view) {
		activity.selectedIds = ImsDatabaseHelper.getInstance(activity).getPendingTopUpIds();
		new LogReportLoadTask(activity).execute("");
	}
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// The dialog is dismissed first, so it closes on either action.
		TopUpSession.progressDialog.dismiss();
		if (intent.getAction().endsWith("CONNECTION_CLOSED")) {
			activity.handler.post(new ConnectionClosedToastRunnable(this));
			return;
		}
		ImsDatabaseHelper db = ImsDatabaseHelper.getInstance(activity);
		activity.adapter.changeCursor(db.getTopUpLog());
		// Pending ids are counted again after the reload, so the message and icon reflect the
		// states just received.
		int pending = db.getPendingTopUpIds().length;
		activity.handler.post(new LogReportSetInfoRunnable(activity, activity.getString(R.string.topup_log_updated, pending)));
		// The icon is 2 when any top-up is still pending and 1 when none is.
		activity.handler.post(new LogReportSetStatusImageRunnable(activity, TopUpSession.statusIcon(pending > 0 ? 2 : 1)));
	}
	final TopUpLogReportActivity activity;
}
