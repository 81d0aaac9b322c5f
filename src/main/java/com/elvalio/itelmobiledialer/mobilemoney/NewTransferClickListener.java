/*
 * Starts a new transfer from the log: it records the origin in fragmentName, empties the bank list
 * and shows a fresh input page. It then connects for the bank list behind a progress dialog.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class NewTransferClickListener implements View.OnClickListener {
    final MoneyTransferLogFragment fragment;

    NewTransferClickListener(MoneyTransferLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        MoneyTransferActivity activity = (MoneyTransferActivity) fragment.getActivity();
        // Set before showPage, which commits at once, so the input page sees it as it starts.
        activity.fragmentName = "MoneyTransferReportFragment";
        // the page waits for a fresh bank list, asked for alone: a login's reply would load the list a second time
        activity.bankItems.clear();
        MoneyTransferInputFragment page = new MoneyTransferInputFragment();
        activity.showPage(page);
        // the bank list's reply ends the loading dialog
        MoneyTransferActivity.showProgress(activity, activity.getString(R.string.please_wait));
        // The task is given the new page itself, not the activity.
        new ConnectTask(page, (byte) 0).execute();
    }
}
