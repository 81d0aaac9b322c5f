/*
 * Background task for the top-up log report. It shows a cancelable getting-data dialog and
 * connects the session if needed. It then sends the selected ids through TopUpRequest with the
 * session delimiter.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class LogReportLoadTask extends AsyncTask<String, Void, String> {
	LogReportLoadTask(final TopUpLogReportActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final void onPreExecute() {
		TopUpSession.progressDialog.dismiss();
		TopUpSession.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
		TopUpSession.progressDialog.setCancelable(true);

	}
	@Override
	protected final String doInBackground(final String... params) {
		if (!activity.session.isConnected()) {
			activity.session.connect();
		}
		
		if (activity.session.isConnected()) {
			// With no ids selected nothing is sent and the dialog is only dismissed; a failed
			// connection instead posts an update-failed toast.
			if (activity.selectedIds.length > 0) {
				TopUpRequest.send(activity.session.getSessionId(), activity.selectedIds, TopUpSession.DELIMITER);
			}
			else {
				TopUpSession.progressDialog.dismiss();
			}
		}
		else {
			/*Display error no connection*/
			TopUpSession.progressDialog.dismiss();
			activity.handler.post(new LogReportUpdateFailedRunnable(this));
		}

		return null;
	}
	final TopUpLogReportActivity activity;
	
}
