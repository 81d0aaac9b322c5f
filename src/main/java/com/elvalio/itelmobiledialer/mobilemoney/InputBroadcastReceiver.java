/*
 * Receiver that updates MoneyTransferInputFragment from broadcasts, keyed on the four actions the
 * fragment registers in onResume. A bank list refreshes the service and account types and the
 * amount label. A country list reloads the country spinner and may start a pending amount request.
 * A login success resets the spinner to its first entry, and a retry action resubmits the
 * transfer. Each branch dismisses the shared progress dialog once the awaited data is in.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class InputBroadcastReceiver extends BroadcastReceiver {
    final MoneyTransferInputFragment fragment;

    InputBroadcastReceiver(MoneyTransferInputFragment inputFragment) {
        this.fragment = inputFragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("LogMobileMoney", "InputFragment BroadcastReceived for action  : " + intent.getAction());
        // The action strings must match the fragment's IntentFilter exactly, including the
        // spelling of counrty_list_action.
        if (intent.getAction().equals("bank_list_action")) {
            this.fragment.serviceTypes = MoneyTransferActivity.api.bankData.serviceTypes;
            this.fragment.accountTypeGroups = MoneyTransferActivity.api.bankData.accountTypeGroups;
            this.fragment.loadTransactionTypes();
            this.fragment.amountLabel.setText(String.format("%s (%s)", this.fragment.getString(R.string.amount), MoneyTransferActivity.api.bankData.bankName));
            if (SessionState.progressDialog != null && SessionState.progressDialog.isShowing()) {
                SessionState.progressDialog.dismiss();
            }
        } else if (intent.getAction().equals("counrty_list_action")) {
            this.fragment.loadCountries(this.fragment.selectedCountryIndex);
            this.fragment.countryAdapter.notifyDataSetChanged();
            // The flag is set by RequestAmountTask.onPreExecute. Because execute runs onPreExecute
            // at once and sets the flag true again, clearing it after the launch is what leaves it
            // false.
            if (this.fragment.countryRequestPending) {
                // selectedCountryIndex indexes the activity's bankItems; that item's id becomes
                // the bank for the amount request.
                this.fragment.selectedBankId = ((BankItem) ((MoneyTransferActivity) this.fragment.getActivity()).bankItems.get(this.fragment.selectedCountryIndex)).getId();
                (new RequestAmountTask(this.fragment, (byte) 0)).execute(new Void[0]);
                this.fragment.countryRequestPending = false;
            }
        } else if (intent.getAction().equals("login_success_action")) {
            this.fragment.loadCountries(0);
            this.fragment.countryAdapter.notifyDataSetChanged();
        } else if (intent.getAction().equals("retry_amount_request_action")) {
            if (SessionState.progressDialog != null && SessionState.progressDialog.isShowing()) {
                SessionState.progressDialog.dismiss();
            }
            this.fragment.submitTransfer();
        }

    }
}
