/*
 * Log screen. It loads the top-up log cursor from the database into a date-grouped adapter. One
 * LogReportHost serves as both the refresh button's listener and the receiver of status and
 * connection-closed broadcasts. onDestroy unregisters the host, then hands the adapter a null
 * cursor.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/**
 * The top-up log, grouped by date; refresh asks the server about the pending top-ups.
 */
public final class TopUpLogReportActivity extends Activity {
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_up_log_report);
		session = TopUpSession.getInstance(this);
		TopUpSession.progressDialog = new ProgressDialog(this);
		adapter.changeCursor(ImsDatabaseHelper.getInstance(this).getTopUpLog());
		((ListView) findViewById(R.id.topup_log)).setAdapter(adapter);
		findViewById(R.id.topup_refresh).setOnClickListener(host);
		IntentFilter filter = new IntentFilter(TopUpSession.ACTION + "TOP_UP_STATUS");
		filter.addAction(TopUpSession.ACTION + "CONNECTION_CLOSED");
		// Both actions go to the same host, which tells them apart by how the action name ends.
		LocalBroadcastManager.getInstance(this).registerReceiver(host, filter);
	}
	@Override
	protected final void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(host);
		adapter.changeCursor(null);
		super.onDestroy();
	}

	TopUpSession session;
	final Handler handler = new Handler();
	/** The server ids of the top-ups the next refresh asks about. */
	String[] selectedIds = new String[0];
	final TopUpLogAdapter adapter = new TopUpLogAdapter(this, "date");
	private final LogReportHost host = new LogReportHost(this);
}
