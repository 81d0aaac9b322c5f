/*
 * Background task that logs the shared session in. On the main thread it swaps any showing loading
 * dialog for a new cancelable one. In the background it connects if needed and sends a login
 * request with the stored login id and password. It reads no reply and returns null. On connection
 * failure it dismisses the dialog and posts ConnectionClosedDialogTask to the activity's handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import static com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity.session;
import static com.elvalio.itelmobiledialer.mobilemoney.SessionState.loadingDialog;
import static com.elvalio.itelmobiledialer.mobilemoney.SessionState.loginId;
import static com.elvalio.itelmobiledialer.mobilemoney.SessionState.password;

final class DataLoadTask extends AsyncTask {
    final MoneyTransferActivity activity;


    private DataLoadTask(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    // byte marker
    DataLoadTask(MoneyTransferActivity activity, byte b1) {
        this(activity);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();

        // Dismissing an older dialog first keeps the static loadingDialog pointing at the only one
        // on screen.
        if ((loadingDialog != null) && (loadingDialog.isShowing())) {
            loadingDialog.dismiss();
        }

        loadingDialog = ProgressDialog.show(activity,
                activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
        loadingDialog.setCancelable(true);
    }

    @Override
    protected final Object doInBackground(Object params[]) {

        if (!session.isConnected()) {
            session.connect();
        }

        if (session.isConnected()) {
            MoneyTransferRequest.sendLoginRequest(session.getConnection(), loginId, password);
        }
        else {
            loadingDialog.dismiss();
            activity.handler.post(new ConnectionClosedDialogTask(this));
        }
        return null;
    }
}
