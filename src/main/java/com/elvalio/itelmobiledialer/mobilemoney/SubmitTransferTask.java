/*
 * Background task that records and sends one transfer from the input fragment's current
 * selections. onPreExecute saves the country, transaction type and account type positions on the
 * activity, where a confirm fragment restores them. It also shows a progress dialog unless
 * ConnectTask already set dataLoaded. doInBackground refreshes history, copies the form into the
 * shared transferData and calls the API submit, doing both only when both type spinners have a
 * selection. A NOT_CONNECTED result makes onPostExecute close the dialog and show an alert.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class SubmitTransferTask extends AsyncTask {
    final MoneyTransferInputFragment fragment;

    private SubmitTransferTask(MoneyTransferInputFragment inputFragment) {
        this.fragment = inputFragment;
    }

    @Override
    final protected Object doInBackground(Object... params) {
        if (!MoneyTransferActivity.api.isConnected()) {
            return "NOT_CONNECTED";
        } else {
            if (MoneyTransferActivity.api.isConnected()) {
                // historyHelper and transferData are static on the activity and may be null, so
                // each is checked before use.
                if (MoneyTransferActivity.historyHelper != null) {
                    MoneyTransferActivity.historyHelper.refresh();
                }

                if (MoneyTransferActivity.transferData != null) {
                    // Cleared first, so transferData is left empty when either type spinner has no
                    // selection.
                    MoneyTransferActivity.transferData.clear();
                    if (this.fragment.transactionTypeSpinner.getSelectedItem() != null && this.fragment.accountTypeSpinner.getSelectedItem() != null) {
                        // The bank id goes into transferData and the API call as a decimal string.
                        MoneyTransferActivity.transferData.bankId = "" + this.fragment.selectedBankId;
                        MoneyTransferActivity.transferData.accountType = this.fragment.accountTypeSpinner.getSelectedItem().toString();
                        MoneyTransferActivity.transferData.transactionType = this.fragment.transactionTypeSpinner.getSelectedItem().toString();
                        // The amount is read again from the field here, while the account and
                        // notification numbers are the values SubmitClickListener captured at
                        // click time.
                        MoneyTransferActivity.transferData.amount = this.fragment.amountField.getText().toString();
                        MoneyTransferActivity.transferData.accountNumber = this.fragment.accountNumber;
                        MoneyTransferActivity.transferData.notificationNumber = this.fragment.notificationNumber;
                    }
                }

                if (this.fragment.transactionTypeSpinner.getSelectedItem() != null && this.fragment.accountTypeSpinner.getSelectedItem() != null) {
                    // A null notification number is sent as an empty string, so the API always
                    // gets a value in that position.
                    if (this.fragment.notificationNumber != null) {
                        MoneyTransferApi.submitTransfer(MoneyTransferActivity.api.getToken(), SessionState.userName, SessionState.password, "" + this.fragment.selectedBankId, this.fragment.transactionTypeSpinner.getSelectedItem().toString(), this.fragment.accountTypeSpinner.getSelectedItem().toString(), this.fragment.amountField.getText().toString(), this.fragment.notificationNumber);
                    } else {
                        MoneyTransferApi.submitTransfer(MoneyTransferActivity.api.getToken(), SessionState.userName, SessionState.password, "" + this.fragment.selectedBankId, this.fragment.transactionTypeSpinner.getSelectedItem().toString(), this.fragment.accountTypeSpinner.getSelectedItem().toString(), this.fragment.amountField.getText().toString(), "");
                    }
                }
            } else {
                SessionState.progressDialog.dismiss();
                this.fragment.handler.post(new ConnectionClosedToast(this));
            }

            return null;
        }
    }

    @Override
    final protected void onPostExecute(Object r) {
        String result = (String) r;
        super.onPostExecute(result);
        if ("NOT_CONNECTED".equals(result)) {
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
        // When dataLoaded is true, the dialog left up by ConnectTask is kept and no new one is
        // created.
        if (SessionState.progressDialog != null && SessionState.progressDialog.isShowing() && !MoneyTransferInputFragment.dataLoaded) {
            SessionState.progressDialog.dismiss();
        }

        if (!MoneyTransferInputFragment.dataLoaded) {
            SessionState.progressDialog = ProgressDialog.show(this.fragment.getActivity(), this.fragment.getString(R.string.getting_data), this.fragment.getString(R.string.please_wait));
            SessionState.progressDialog.setCancelable(true);
        }

        ((MoneyTransferActivity) this.fragment.getActivity()).countryIndex = this.fragment.countrySpinner.getSelectedItemPosition();
        ((MoneyTransferActivity) this.fragment.getActivity()).transactionTypeIndex = this.fragment.transactionTypeSpinner.getSelectedItemPosition();
        ((MoneyTransferActivity) this.fragment.getActivity()).accountTypeIndex = this.fragment.accountTypeSpinner.getSelectedItemPosition();
    }

    /**
     * Constructor used by callers; the byte argument is ignored.
     */
    SubmitTransferTask(MoneyTransferInputFragment inputFragment, byte b) {
        this(inputFragment);
    }
}
