/*
 * Turns a spinner choice into one server request per bank. It reads the activity's bankItems at
 * the chosen position, keeps the position and id on the fragment, then starts RequestAmountTask.
 * The bounds check skips a position beyond the list, which happens when the spinner shows more
 * rows than bankItems holds.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

final class CountrySelectedListener implements AdapterView.OnItemSelectedListener {
    final MoneyTransferInputFragment fragment;

    CountrySelectedListener(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // A raw list; each entry is cast to BankItem as it is read.
        ArrayList banks = ((MoneyTransferActivity) fragment.getActivity()).bankItems;
        // the bank whose types are asked already, selected again (a new bank list does), asks nothing more
        if (position >= banks.size() || ((BankItem) banks.get(position)).getId() == fragment.selectedBankId) {
            return;
        }
        // the chosen bank's transaction and account types come from the server
        fragment.selectedCountryIndex = position;
        // Stored before the task starts, so choosing the same bank again, e.g. id 4 then 4,
        // returns early.
        fragment.selectedBankId = ((BankItem) banks.get(position)).getId();
        new RequestAmountTask(fragment, (byte) 0).execute();
        // the bank is from the list in hand: a bank list coming later need not ask again
        fragment.countryRequestPending = false;
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
