/*
 * Compares the password typed into the confirmation dialog with the one saved in the MobileDialer
 * preferences, and on a match starts the transfer. The progress dialog, the in-progress flag and a
 * one-minute TransactionTimeoutTask are all set up before TransferRequestTask runs. A mismatch
 * keeps the dialog open with an error, and a lost connection closes it and shows an alert that
 * finishes on OK.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.view.View;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import static com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity.session;

final class PasswordOkListener implements View.OnClickListener {
    final MoneyTransferConfirmationFragment fragment;


    PasswordOkListener(MoneyTransferConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick( View view) {
        if (session.isConnected()) {
            String password = fragment.passwordField.getText().toString();
            String actualPassword = fragment.getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("password", "");

            if (password.equals(actualPassword)) {
                fragment.passwordDialog.dismiss();

                MoneyTransferConfirmationFragment.showProgress(fragment,
                        fragment.getString(R.string.your_transaction_is_processing));
                MoneyTransferActivity.transactionInProgress = true;
                // 60000 ms is one minute; the task is posted on the fragment's handler, so the
                // page's onDestroy drops it.
                fragment.handler.postDelayed(new TransactionTimeoutTask(this), 60000);
                new TransferRequestTask(fragment, (byte) 0).execute();
            } else {
                fragment.errorMessageView.setText(R.string.password_is_not_correct);
                fragment.passwordField.setBackgroundResource(R.drawable.edit_text_background_error);
            }
        } else {
            fragment.passwordDialog.dismiss();
            MoneyTransferConfirmationFragment.showAlert(fragment,
                    fragment.getString(R.string.not_connected_to_server), true);
        }
    }
}
