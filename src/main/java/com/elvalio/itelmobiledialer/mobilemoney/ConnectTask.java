/*
 * Background task that opens the transfer service connection when SubmitClickListener finds it
 * closed. onPreExecute swaps any shared SessionState progress dialog for a fresh one.
 * doInBackground connects and, if that works, sets MoneyTransferInputFragment.dataLoaded and
 * requests the bank list. Its result is null on success and the NOT_CONNECTED marker on failure,
 * and onPostExecute alerts only on the marker. On success the dialog stays up, and
 * InputBroadcastReceiver dismisses it on bank_list_action.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class ConnectTask extends AsyncTask {
    final MoneyTransferInputFragment fragment;

    private ConnectTask(MoneyTransferInputFragment inputFragment) {
        this.fragment = inputFragment;
    }

    @Override
    final protected Object doInBackground(Object... params) {
        // Success is judged by isConnected() after the attempt, not by anything connect() returns.
        MoneyTransferActivity.api.connect();
        if (!MoneyTransferActivity.api.isConnected()) {
            return "NOT_CONNECTED";
        }
        // Set before the bank list request so that SubmitTransferTask.onPreExecute keeps this
        // task's dialog instead of replacing it.
        MoneyTransferInputFragment.dataLoaded = true;
        MoneyTransferApi.loadBankList(MoneyTransferActivity.api.getToken(), SessionState.userName, SessionState.password);
        return null;
    }

    @Override
    final protected void onPostExecute(Object r) {
        String result = (String) r;
        super.onPostExecute(result);
        // Calling equals on the literal also covers the null that a successful run returns.
        if ("NOT_CONNECTED".equals(result)) {
            if (SessionState.progressDialog != null && SessionState.progressDialog.isShowing()) {
                SessionState.progressDialog.dismiss();
            }

            fragment.alertBuilder = (new AlertDialog.Builder(fragment.getActivity())).setMessage(fragment.getString(R.string.connection_closed_alert)).setPositiveButton(android.R.string.yes, new AlertOkListener(fragment));
            fragment.alertBuilder.show();
        }

    }

    @Override
    final protected void onPreExecute() {
        super.onPreExecute();
        if (SessionState.progressDialog != null && SessionState.progressDialog.isShowing()) {
            SessionState.progressDialog.dismiss();
        }

        // Stored in SessionState so that later tasks and InputBroadcastReceiver can dismiss this
        // same dialog.
        SessionState.progressDialog = ProgressDialog.show(fragment.getActivity(), fragment.getString(R.string.getting_data), fragment.getString(R.string.please_wait));
        SessionState.progressDialog.setCancelable(true);
    }

    /**
     * Constructor used by callers; the byte argument is ignored.
     */
    ConnectTask(MoneyTransferInputFragment inputFragment, byte b) {
        this(inputFragment);
    }
}
