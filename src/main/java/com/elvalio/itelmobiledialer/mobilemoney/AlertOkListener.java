/*
 * Only dismisses the alert; the input page stays shown with nothing cleared.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

final class AlertOkListener implements DialogInterface.OnClickListener {
    final MoneyTransferInputFragment fragment;

    AlertOkListener(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
