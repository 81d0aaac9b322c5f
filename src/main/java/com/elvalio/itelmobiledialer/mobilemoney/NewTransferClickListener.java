package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

final class NewTransferClickListener implements View.OnClickListener {
    final MoneyTransferLogFragment fragment;

    NewTransferClickListener(MoneyTransferLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        MoneyTransferActivity activity = (MoneyTransferActivity) fragment.getActivity();
        activity.fragmentName = "MoneyTransferReportFragment";
        // the page waits for a fresh bank list, asked for alone: a login's reply would load the list a second time
        activity.bankItems.clear();
        activity.showPage(new MoneyTransferInputFragment());
        new BankListTask(activity).execute();
    }
}
