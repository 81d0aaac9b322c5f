/*
 * Dismisses the alert on the confirmation page and, when built with finishOnOk, replaces that page
 * with a new log page. isAdded guards the cast, because a detached fragment's getActivity returns
 * null.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

final class AlertClickListener implements DialogInterface.OnClickListener {
    final MoneyTransferConfirmationFragment fragment;
    private final boolean finishOnOk;

    AlertClickListener(MoneyTransferConfirmationFragment fragment, boolean finishOnOk) {
        this.fragment = fragment;
        this.finishOnOk = finishOnOk;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // the transfer is over: back to the log
        if (finishOnOk && fragment.isAdded()) {
            ((MoneyTransferActivity) fragment.getActivity()).showPage(new MoneyTransferLogFragment());
        }
    }
}
