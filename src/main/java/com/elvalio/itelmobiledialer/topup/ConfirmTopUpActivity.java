/*
 * Confirmation screen of a mobile top-up. It reads the number and the chosen indexes from its
 * intent, looks up the country, operator and service in the shared session's lists, and shows them
 * with the session's last reply message. One TopUpConfirmHost serves as both the confirm button's
 * listener and the result receiver: it submits the top-up and later reports the result. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/**
 * Shows the priced top-up (mobile, country, operator, service) and submits it on confirm.
 */
public final class ConfirmTopUpActivity extends Activity {
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_top_up);
		session = TopUpSession.getInstance(this);
		// Each top-up screen replaces the session-wide progress dialog with one bound to itself,
		// so later dismiss calls act on this screen's dialog.
		TopUpSession.progressDialog = new ProgressDialog(this);
		Intent intent = getIntent();
		mobileNumber = intent.getStringExtra("mobile");
		// A missing extra defaults to index 0, the first item of its list.
		operatorIndex = intent.getIntExtra("opeartor_index", 0);
		Object country = session.countryData.items.get(intent.getIntExtra("country_index", 0));
		Object operator = session.operatorData.items.get(operatorIndex);
		Object service = session.serviceData.items.get(intent.getIntExtra("service_index", 0));
		((TextView) findViewById(R.id.topup_details)).setText(getString(R.string.topup_details, mobileNumber, country, operator, service, session.response.message));
		findViewById(R.id.topup_confirm).setOnClickListener(host);
		LocalBroadcastManager.getInstance(this).registerReceiver(host, new IntentFilter(TopUpSession.ACTION + "TOP_UP_RESULT"));
	}
	@Override
	protected final void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(host);
		super.onDestroy();
	}

	TopUpSession session;
	final Handler handler = new Handler();
	String mobileNumber;
	int operatorIndex;
	private final TopUpConfirmHost host = new TopUpConfirmHost(this);
}
