package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import static com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity.session;
import static com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity.showProgress;

/** Asks for the bank list; its reply (counrty_list_action) ends the loading dialog. */
final class BankListTask extends AsyncTask {
    final MoneyTransferActivity activity;

    BankListTask(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        showProgress(activity, activity.getString(R.string.please_wait));
    }

    @Override
    protected final Object doInBackground(Object... params) {
        session.connect();
        if (!session.isConnected()) {
            return "NOT_CONNECTED";
        }
        MoneyTransferApi.loadBankList(session.getToken(), SessionState.userName, SessionState.password);
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (result != null) {
            SessionState.loadingDialog.dismiss();
            showProgress(activity, activity.getString(R.string.connection_closed_alert));
        }
    }
}
