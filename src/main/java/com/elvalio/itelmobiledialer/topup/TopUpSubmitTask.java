/*
 * Background task that submits a top-up from the confirm screen. It first makes sure the session
 * is connected. It then sends the session id, operator code, mobile number, service code and
 * country code through TopUpRequest. If it cannot connect, it posts a not-connected toast.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class TopUpSubmitTask extends AsyncTask<String, Void, String> {
	 TopUpSubmitTask(final TopUpConfirmHost host) {
		 this.host = host;
	 }
	 @Override
	 protected final void onPreExecute() {
		 TopUpSession.progressDialog.dismiss();
		 TopUpSession.progressDialog = ProgressDialog.show(host.activity, "", host.activity.getString(R.string.please_wait));
		 
		 TopUpSession.progressDialog.setCancelable(true);
	 }
	 @Override
	 protected final String doInBackground(final String... params) {
		 if (!host.activity.session.isConnected()) {
				host.activity.session.connect();
			}
			
			if (host.activity.session.isConnected()) {
				// The operator code comes from the session's operator list at the activity's
				// operatorIndex, so operatorData must be loaded and the index in range.
				String operatorCode = ((TopUpOperator) host.activity.session.operatorData.items.get(host.activity.operatorIndex)).getCode();
				
				// The last argument joins the country code, the delimiter and the terminator into
				// one string.
				TopUpRequest.send(host.activity.session.getSessionId(),
						operatorCode, host.activity.mobileNumber,
						host.activity.session.response.serviceCode, TopUpSession.DELIMITER,
						host.activity.session.countryData.code + TopUpSession.DELIMITER + TopUpSession.TERMINATOR);
			}
			else {
				/*Display error no connection*/
				TopUpSession.progressDialog.dismiss();
				host.activity.handler.post(new TopUpSubmitFailedRunnable(this));
			}

			return null;
		}
		final TopUpConfirmHost host;
 }
