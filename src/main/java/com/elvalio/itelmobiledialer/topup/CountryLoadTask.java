/*
 * Background task behind a country load click: it reconnects the activity's session if needed,
 * then posts a success or failure runnable to the activity's handler.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class CountryLoadTask extends AsyncTask<String, Void, String> {
	CountryLoadTask(final CountryLoadClickListener listener) {
		this.clickListener = listener;
	}
	@Override
	protected final void onPreExecute() {
		// The shared static dialog is dismissed before it is replaced, so no earlier please-wait
		// dialog stays on screen; the field must already be non-null here.
		TopUpSession.progressDialog.dismiss();
		TopUpSession.progressDialog = ProgressDialog.show(clickListener.activity, "", clickListener.activity.getString(R.string.please_wait));
		TopUpSession.progressDialog.setCancelable(true);
		
	}
	@Override
	protected final String doInBackground(final String... params) {
		// Only one connect attempt is made, and the second isConnected check picks the outcome.
		if (!clickListener.activity.session.isConnected()) {
			clickListener.activity.session.connect();
		}
		
		if (clickListener.activity.session.isConnected()) {
			clickListener.activity.handler.post(new CountryLoadSuccessRunnable(this));
			
		}
		else {
			/*Display error no connection*/
			TopUpSession.progressDialog.dismiss();
			clickListener.activity.handler.post(new CountryLoadFailedRunnable(this));
		}
		
		return null;
	}
	
	final CountryLoadClickListener clickListener;
}
