/*
 * Background task that asks the server for the status of the given transaction ids. It connects
 * the shared session if needed and sends a status request with the stored login id and password.
 * With no ids it only dismisses the loading dialog. If it cannot connect, it dismisses the dialog
 * and posts UpdateFailedToast to the activity's handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import static com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity.session;
import static com.elvalio.itelmobiledialer.mobilemoney.SessionState.loadingDialog;
import static com.elvalio.itelmobiledialer.mobilemoney.SessionState.loginId;
import static com.elvalio.itelmobiledialer.mobilemoney.SessionState.password;

final class ReloadDataTask extends AsyncTask {
    final MoneyTransferActivity activity;
    final String[] transactionIds;


    ReloadDataTask(MoneyTransferActivity activity, String[] transactionIds) {
        this.activity = activity;
        this.transactionIds = transactionIds;
    }

    @Override
    protected final void onPreExecute() {
        // loadingDialog must already be non-null, since isShowing is called on it directly. A new
        // dialog is made only when the current one is not showing; a showing one is kept and made
        // cancelable.
        if (!loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = ProgressDialog.show(activity,
                    activity.getString(R.string.getting_data),
                    activity.getString(R.string.please_wait));
        }
        loadingDialog.setCancelable(true);
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        if (!session.isConnected()) {
            session.connect();
        }

        if (session.isConnected()) {
            if (transactionIds.length > 0) {
                MoneyTransferRequest.sendStatusRequest(session.getConnection(),
                        transactionIds, loginId, password);
            } else {
                loadingDialog.dismiss();
            }
        } else {
            loadingDialog.dismiss();

            activity.handler.post(new UpdateFailedToast(this));
        }
        return null;
    }
}
