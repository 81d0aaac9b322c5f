/*
 * Dismisses the dialog and, when showLog is set, replaces the current page with a new log page.
 * showMessageDialog's dialog cannot be cancelled, so there this button is the only way out.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

final class MessageOkListener implements DialogInterface.OnClickListener {
    final MoneyTransferActivity activity;
    private final boolean showLog;

    MessageOkListener(MoneyTransferActivity activity, boolean showLog) {
        this.activity = activity;
        this.showLog = showLog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (showLog) {
            activity.showPage(new MoneyTransferLogFragment());
        }
    }
}
