/*
 * Runs one minute after a confirmed transfer starts, unless the page's handler dropped it first.
 * If the transfer's progress dialog is still showing, it swaps it for a check-status-later alert
 * that does not finish on OK. It also clears the in-progress flag and disconnects the session;
 * otherwise it does nothing.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class TransactionTimeoutTask implements Runnable {
    final PasswordOkListener listener;

    TransactionTimeoutTask(PasswordOkListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {

        if (MoneyTransferConfirmationFragment.progressDialog != null && MoneyTransferConfirmationFragment.progressDialog.isShowing()) {
            MoneyTransferConfirmationFragment.progressDialog.dismiss();
            MoneyTransferConfirmationFragment.showAlert(listener.fragment, listener.fragment
                    .getString(R.string.your_transaction_is_processing_check_status_later), false);

            MoneyTransferActivity.transactionInProgress = false;

            SessionState.getInstance(listener.fragment.getActivity()).disconnect();
        }
    }
}
