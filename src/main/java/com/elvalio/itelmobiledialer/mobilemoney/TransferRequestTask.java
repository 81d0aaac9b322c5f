/*
 * AsyncTask whose background step sends the activity's current transaction, with the stored
 * loginId and password, through the session's RequestWriter. It returns null and has no
 * post-execute step.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

import static com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity.session;

/** Sends the confirmed transfer; the result comes back as money_transfer_action. */
final class TransferRequestTask extends AsyncTask {
    final MoneyTransferConfirmationFragment fragment;

    private TransferRequestTask(MoneyTransferConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    TransferRequestTask(MoneyTransferConfirmationFragment fragment, byte b) {
        this(fragment);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Runs on the task's worker thread, so the blocking socket write stays off the UI thread.
        MoneyTransferRequest.sendTransferRequest(session.getConnection(), MoneyTransferActivity.transaction,
                SessionState.loginId, SessionState.password);
        return null;
    }
}
