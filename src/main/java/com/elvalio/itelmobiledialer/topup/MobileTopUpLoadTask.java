/*
 * Opening task for a MobileTopUpActivity. It always starts a fresh connection and clears the
 * session's cached country, operator, service and response data. It then sends the initial request
 * with the session id. Without a connection it shows a toast and closes the activity.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class MobileTopUpLoadTask extends AsyncTask<String, Void, String> {
	MobileTopUpLoadTask(final MobileTopUpActivity activity) {
		this.activity = activity;
	}
	@Override
	protected final void onPreExecute() {
		TopUpSession.progressDialog.dismiss();
		// The dialog is cancelable, and its LoadTaskCancelListener finishes the activity, so
		// backing out of the wait leaves the screen.
		TopUpSession.progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait), false, true, new LoadTaskCancelListener(this));

		TopUpSession.progressDialog.setCancelable(true);
	}
	@Override
	protected final String doInBackground(final String... params) {
		// connect() is called even when the session is already connected, unlike the other load
		// tasks.
		activity.session.connect();
		// Drop any data loaded by an earlier session
		activity.session.countryData = null;
		activity.session.operatorData = null;
		activity.session.response = null;
		activity.session.serviceData = null;

		if (activity.session.isConnected()) {
			TopUpRequest.send(activity.session.getSessionId(), TopUpSession.DELIMITER);
		}
		else {
			/*Display error no connection*/
			TopUpSession.progressDialog.dismiss();
			activity.handler.post(new LoadTaskNotConnectedRunnable(this));
			activity.finish();
		}

		return null;
	}
	final MobileTopUpActivity activity;
	
}
