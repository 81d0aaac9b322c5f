/*
 * Background task started from an operator click. It reconnects the session when needed. Once
 * connected, it resets the activity's operator position and posts a success runnable. Otherwise it
 * dismisses the shared dialog and posts a not-connected toast.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class OperatorLoadTask extends AsyncTask<String, Void, String> {
	OperatorLoadTask(final OperatorLoadClickListener listener) {
		this.clickListener = listener;
	}
	@Override
	protected final void onPreExecute() {
		TopUpSession.progressDialog.dismiss();
		TopUpSession.progressDialog = ProgressDialog.show(clickListener.activity, "", clickListener.activity.getString(R.string.please_wait));
		TopUpSession.progressDialog.setCancelable(true);
		
	}
	@Override
	protected final String doInBackground(final String... params) {
		if (!clickListener.activity.session.isConnected()) {
			clickListener.activity.session.connect();
		}
		
		if (clickListener.activity.session.isConnected()) {
			// The reset is done before the post, so it is in place by the time the posted success
			// runnable runs.
			clickListener.activity.operatorPosition = 0;
			
			clickListener.activity.handler.post(new OperatorLoadSuccessRunnable(this));

		}
		else {
			/*Display error no connection*/
			TopUpSession.progressDialog.dismiss();
			clickListener.activity.handler.post(new NotConnectedToastRunnable(this));
		}
		
		return null;
	}
	final OperatorLoadClickListener clickListener;
}
