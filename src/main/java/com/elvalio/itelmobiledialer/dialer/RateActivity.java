/*
 * Asks the VoIP server for the call rate of a typed number and shows the reply next to the
 * registration status. onResume puts this screen in front of the provider's current listener, and
 * onPause puts that listener back. While the screen shows, every SIP event passes through
 * onSipEvent and is then handed on unchanged. A rate click sends an OPTIONS request, the answer
 * comes back as an event, and every screen update is posted to the handler as a runnable.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.SipMessage;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/**
 * Rate: the VoIP server's rate for a typed number, asked as the dialer asks it (OPTIONS), with the
 * registration status. While it shows, the SIP events come here first and go on to the dialer.
 */
public final class RateActivity extends Activity implements SIPProvider.Listener {
	/**
	 * Created with the activity on the main thread, so runnables posted here run on the UI thread
	 * whichever thread calls onSipEvent.
	 */
	final Handler handler = new Handler();
	private SIPProvider provider;
	private SIPProvider.Listener dialer;
	private String number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate);
		provider = SIPProvider.getInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The previous listener must be saved before it is replaced, because onPause and the
		// forwarding in onSipEvent both rely on it.
		dialer = provider.listener;
		provider.listener = this;
		handler.post(new RateStatusRunnable(this, AboutActivity.statusImage()));
	}

	@Override
	protected void onPause() {
		provider.listener = dialer;
		super.onPause();
	}

	public void onRateClick(View v) {
		number = ((EditText) findViewById(R.id.rate_number)).getText().toString().trim();
		// When not registered, the message is shown and nothing is sent, whatever the number.
		if (!SIPProvider.registered) {
			handler.post(new RateInfoRunnable(this, getString(R.string.dialer_not_registered)));
		} else if (number.length() > 0) {
			provider.sendRequest("OPTIONS", number, null, null);
		}
	}

	@Override
	public void onSipEvent(String event, String number, SipMessage message) {
		// Only the reply for the number last asked is shown. A status other than 200 shows
		// start[2] of the reply, and 200 shows the X-Rate and X-Duration headers.
		if (event.equals("OPTIONS") && number.equals(this.number)) {
			handler.post(new RateInfoRunnable(this, message.status() != 200 ? message.start[2]
					: getString(R.string.rate) + getString(R.string.rate_per_minute, message.header("X-Rate")) + "\n"
							+ getString(R.string.duration) + getString(R.string.minutes, message.header("X-Duration"))));
		} else if (event.endsWith("registered")) {
			handler.post(new RateStatusRunnable(this, AboutActivity.statusImage()));
		}
		// Every event goes on to the saved listener, so the dialer misses nothing while this
		// screen is in front.
		if (dialer != null) {
			dialer.onSipEvent(event, number, message);
		}
	}
}
