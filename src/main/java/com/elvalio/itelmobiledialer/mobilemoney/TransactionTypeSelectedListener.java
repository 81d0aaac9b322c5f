/*
 * Spinner listener that reloads the account-type list through fragment.loadAccountTypes only when
 * the selected transaction type or the session's bank data has changed. shownBank and shownType
 * remember the pair that was loaded last.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

final class TransactionTypeSelectedListener implements AdapterView.OnItemSelectedListener {
    final MoneyTransferInputFragment fragment;
    // the bank data and type whose account types the page shows
    private Object shownBank, shownType;

    TransactionTypeSelectedListener(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // the shown type selected again (a layout reports the selection once more) keeps its account
        // types: reloading would set the account type back to the first, and a submit reading the
        // spinners in the background meanwhile would find none and send nothing
        if (position < fragment.transactionTypes.size() && (shownBank != MoneyTransferActivity.api.bankData
                || !fragment.transactionTypes.get(position).equals(shownType))) {
            // bankData is compared by identity: each BANK reply builds a new BankData, so the same
            // type name under a newly fetched bank still reloads. A position past the end of
            // transactionTypes does nothing.
            shownBank = MoneyTransferActivity.api.bankData;
            shownType = fragment.transactionTypes.get(position);
            // Records the pair before loading, so a selection event raised while the account types
            // load sees it as already shown.
            fragment.loadAccountTypes((String) shownType);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
