/*
 * Top-up screen that works in two stages. On start it registers one receiver for the country,
 * operator, price and login-failure broadcasts, binds the shared session and starts a load task.
 * The receiver and the click listeners call back into the methods here: the country and operator
 * replies fill the spinners from the session's lists. onBackPressed steps back from the operator
 * stage, and the confirmation's result is shown through handler posts.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/**
 * Mobile top-up: choose a country and load its operators and services, then enter the number and
 * load the price; status 0 opens the confirmation.
 */
public final class MobileTopUpActivity extends Activity {
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_top_up);
		countrySpinner = (Spinner) findViewById(R.id.country_spinner);
		operatorSpinner = (Spinner) findViewById(R.id.operator_spinner);
		serviceSpinner = (Spinner) findViewById(R.id.service_spinner);
		mobileInput = (EditText) findViewById(R.id.mobile_input);
		loadingView = findViewById(R.id.loading_view);
		resultView = findViewById(R.id.result_view);
		progressView = findViewById(R.id.progress_view);
		findViewById(R.id.load_country).setOnClickListener(new CountryLoadClickListener(this));
		findViewById(R.id.load_amount).setOnClickListener(new OperatorLoadClickListener(this));
		IntentFilter filter = new IntentFilter();
		// Each action name gets the session's ACTION prefix, so the filter holds the full action
		// names.
		for (String action : new String[] {"TOP_UP_COUNTRY_LIST", "TOP_UP_OPERATOR_LIST", "TOP_UP_AMOUNT", "LOGIN_FAILED"}) {
			filter.addAction(TopUpSession.ACTION + action);
		}
		// The receiver is registered before the load task starts, so a reply cannot arrive before
		// it is listening.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		session = TopUpSession.getInstance(this);
		TopUpSession.progressDialog = new ProgressDialog(this);
		new MobileTopUpLoadTask(this).execute("");
	}
	@Override
	protected final void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}
	final void onCountryListLoaded() {
		// ArrayAdapter shows each item of the session's list by its toString.
		countrySpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_item, session.countryData.items));
	}
	final void onOperatorListLoaded() {
		operatorSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_item, session.operatorData.items));
		serviceSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_item, session.serviceData.items));
		// The progress view hides only once both the operator and service lists are in place.
		progressView.setVisibility(View.GONE);
	}
	/** A mobile number is 8 to 15 digits, optionally after a plus. */
	final boolean validateInput() {
		String mobile = mobileInput.getText().toString();
		// Empty input gets its own message before the format check. For example, "+60123456789"
		// passes, while "12345" (too short) and "60-1234-5678" (hyphens) fail.
		int message = mobile.length() == 0 ? R.string.topup_enter_mobile : !mobile.matches("\\+?[0-9]{8,15}") ? R.string.topup_invalid_mobile : 0;
		if (message != 0) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
		return message == 0;
	}
	/** Back from the operator stage returns to choosing a country. */
	@Override
	public final void onBackPressed() {
		if (stage == 0) {
			super.onBackPressed();
			return;
		}
		// Returns to stage 0: the country choice is enabled again and the loading view replaces
		// the result view. The loaded lists are kept.
		stage = 0;
		countrySpinner.setEnabled(true);
		loadingView.setVisibility(View.VISIBLE);
		resultView.setVisibility(View.GONE);
	}
	/** The confirmation hands back the top-up's result, shown here too. */
	@Override
	protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The confirmation sets a result only when its reply arrives, so if it closes before that,
		// data is null and nothing changes here.
		if (requestCode == 12322 && data != null) {
			handler.post(new MobileTopUpSetInfoRunnable(this, data.getStringExtra("message")));
			// A missing status defaults to 0.
			handler.post(new MobileTopUpSetStatusImageRunnable(this, TopUpSession.statusIcon(data.getIntExtra("status", 0))));
		}
	}

	TopUpSession session;
	final Handler handler = new Handler();
	Spinner countrySpinner;
	Spinner operatorSpinner;
	Spinner serviceSpinner;
	EditText mobileInput;
	View loadingView;
	View resultView;
	View progressView;
	/** 0 while choosing the country, 1 once its operators are asked for. */
	int stage;
	int operatorPosition;
	private final TopUpActionReceiver receiver = new TopUpActionReceiver(this);
}
