/*
 * Validates the transfer form when submit is pressed, then sends the transfer or explains the
 * first problem found. It copies the account number, amount text and notification number into the
 * fragment and grades the amount into amountStatus. A valid form is submitted at once when
 * connected, and goes to ConnectTask otherwise. Failed checks are reported in a fixed order:
 * transaction types, account number, missing amount, zero amount, unparsable amount. The failing
 * field gets the error background and focus, and the others are reset to normal.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.view.View;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class SubmitClickListener implements View.OnClickListener {
    final MoneyTransferInputFragment inputFragment;

    SubmitClickListener(MoneyTransferInputFragment fragment) {
        this.inputFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Only the amount parse can set ready, so an empty or unparsable amount never submits even
        // when everything else is filled in.
        boolean ready = false;
        boolean submit = true;
        // No transaction types means no bank data is loaded, so nothing can be submitted.
        if (this.inputFragment.transactionTypes.size() == 0) {
            submit = false;
        }

        this.inputFragment.accountNumber = this.inputFragment.transactionNumberField.getText().toString();
        if (this.inputFragment.accountNumber.length() == 0) {
            submit = false;
        }

        this.inputFragment.amountText = this.inputFragment.amountField.getText().toString();
        // An empty amount leaves amountStatus at its old value; that is harmless, because the
        // empty-text alert below is chosen before amountStatus is read.
        if (this.inputFragment.amountText.length() != 0) {
            try {
                // "0.00" gives status 0, "12.5" gives status 1, and "12,5" throws
                // NumberFormatException and gives -1.
                boolean isZero = Float.parseFloat(this.inputFragment.amountText) == 0.0F;
                ready = submit && !isZero;
                if (isZero) {
                    this.inputFragment.amountStatus = 0;
                } else {
                    this.inputFragment.amountStatus = 1;
                }
            } catch (NumberFormatException e) {
                this.inputFragment.amountStatus = -1;
            }
        }

        // The notification number is optional and is never validated.
        this.inputFragment.notificationNumber = this.inputFragment.notificationNumberField.getText().toString();
        if (ready) {
            // ConnectTask connects and loads the bank list but does not call submitTransfer
            // itself.
            if (MoneyTransferActivity.api.isConnected()) {
                this.inputFragment.submitTransfer();
            } else {
                (new ConnectTask(this.inputFragment, (byte) 0)).execute(new Void[0]);
            }
        } else if (this.inputFragment.transactionTypes.size() == 0) {
            this.inputFragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background_error);
            this.inputFragment.transactionTypeSpinner.requestFocus();
            this.inputFragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background);
            this.inputFragment.amountField.setBackgroundResource(R.drawable.edit_text_background);
            this.inputFragment.alertBuilder = (new AlertDialog.Builder(this.inputFragment.getActivity())).setMessage(this.inputFragment.getString(R.string.not_available)).setPositiveButton(android.R.string.yes, new AlertOkListener(this.inputFragment));
            this.inputFragment.alertBuilder.show();
        } else if (this.inputFragment.accountNumber.length() == 0) {
            this.inputFragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background);
            this.inputFragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background_error);
            this.inputFragment.accountNumberHolder.requestFocus();
            this.inputFragment.amountField.setBackgroundResource(R.drawable.edit_text_background);
            this.inputFragment.alertBuilder = (new AlertDialog.Builder(this.inputFragment.getActivity())).setMessage(this.inputFragment.getString(R.string.give_account_number)).setPositiveButton(android.R.string.yes, new AlertOkListener(this.inputFragment));
            this.inputFragment.alertBuilder.show();
        } else if (this.inputFragment.amountText.length() == 0) {
            this.inputFragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background);
            this.inputFragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background);
            this.inputFragment.amountField.setBackgroundResource(R.drawable.edit_text_background_error);
            this.inputFragment.amountField.requestFocus();
            this.inputFragment.alertBuilder = (new AlertDialog.Builder(this.inputFragment.getActivity())).setMessage(this.inputFragment.getString(R.string.give_amount)).setPositiveButton(android.R.string.yes, new AlertOkListener(this.inputFragment));
            this.inputFragment.alertBuilder.show();
        } else if (this.inputFragment.amountStatus == 0) {
            this.inputFragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background);
            this.inputFragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background);
            this.inputFragment.amountField.setBackgroundResource(R.drawable.edit_text_background_error);
            this.inputFragment.amountField.requestFocus();
            this.inputFragment.alertBuilder = (new AlertDialog.Builder(this.inputFragment.getActivity())).setMessage(this.inputFragment.getString(R.string.zero_amount_alert)).setPositiveButton(android.R.string.yes, new AlertOkListener(this.inputFragment));
            this.inputFragment.alertBuilder.show();
        } else if (this.inputFragment.amountStatus == -1) {
            this.inputFragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background);
            this.inputFragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background);
            this.inputFragment.amountField.setBackgroundResource(R.drawable.edit_text_background_error);
            this.inputFragment.amountField.requestFocus();
            this.inputFragment.alertBuilder = (new AlertDialog.Builder(this.inputFragment.getActivity())).setMessage(this.inputFragment.getString(R.string.invalid_amount)).setPositiveButton(android.R.string.yes, new AlertOkListener(this.inputFragment));
            this.inputFragment.alertBuilder.show();
        }

    }
}
