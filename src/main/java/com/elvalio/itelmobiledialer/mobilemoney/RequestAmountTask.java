/*
 * Background task that asks the transfer service for the amount details of the selected bank. It
 * reconnects first if needed, and sends the request only when selectedBankId is positive. When the
 * service is still unconnected it returns the NOT_CONNECTED marker, and onPostExecute then shows
 * an alert. onPreExecute replaces the shared progress dialog and raises countryRequestPending,
 * which InputBroadcastReceiver reads on the next country list broadcast.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class RequestAmountTask extends AsyncTask {
    final MoneyTransferInputFragment fragment;

    private RequestAmountTask(MoneyTransferInputFragment inputFragment) {
        this.fragment = inputFragment;
    }

    @Override
    final protected Object doInBackground(Object... params) {
        if (!MoneyTransferActivity.api.isConnected()) {
            Log.v("DevLog", "not connected");
            MoneyTransferActivity.api.connect();
        }

        // Checked again after the connect attempt, so a single attempt decides between requesting
        // and the NOT_CONNECTED result.
        if (MoneyTransferActivity.api.isConnected()) {
            // With selectedBankId at its default of 0, nothing is sent and the result is still
            // null.
            if (this.fragment.selectedBankId > 0) {
                Log.v("DevLog", "requesting.." + this.fragment.selectedBankId);
                // The bank id goes out as a decimal string, so 7 becomes "7".
                MoneyTransferApi.requestAmount(MoneyTransferActivity.api.getToken(), SessionState.userName, SessionState.password, "" + this.fragment.selectedBankId);
            }

            return null;
        } else {
            SessionState.progressDialog.dismiss();
            return "NOT_CONNECTED";
        }
    }

    @Override
    final protected void onPostExecute(Object r) {
        String result = (String) r;
        super.onPostExecute(r);
        // The null check comes first because a successful run returns null.
        if (result != null && result.equals("NOT_CONNECTED")) {
            if (SessionState.progressDialog != null && SessionState.progressDialog.isShowing()) {
                SessionState.progressDialog.dismiss();
            }

            this.fragment.alertBuilder = (new AlertDialog.Builder(this.fragment.getActivity())).setMessage(this.fragment.getString(R.string.connection_closed_alert)).setPositiveButton(android.R.string.yes, new AlertOkListener(this.fragment));
            this.fragment.alertBuilder.show();
        }

    }

    @Override
    final protected void onPreExecute() {
        super.onPreExecute();
        if (SessionState.progressDialog != null && SessionState.progressDialog.isShowing()) {
            SessionState.progressDialog.dismiss();
        }

        SessionState.progressDialog = ProgressDialog.show(this.fragment.getActivity(), this.fragment.getString(R.string.getting_data), this.fragment.getString(R.string.please_wait));
        SessionState.progressDialog.setCancelable(true);
        this.fragment.countryRequestPending = true;
    }

    /**
     * Constructor used by callers; the byte argument is ignored.
     */
    RequestAmountTask(MoneyTransferInputFragment inputFragment, byte b) {
        this(inputFragment);
    }
}
