/*
 * Goes back from confirmation to a new input page. fragmentName is set before showPage, which runs
 * its transaction at once, so the input page can read the value while it starts.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    final MoneyTransferConfirmationFragment fragment;

    BackClickListener(MoneyTransferConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // a new input page, restoring the choices it had
        MoneyTransferActivity activity = (MoneyTransferActivity) fragment.getActivity();
        activity.fragmentName = "MoneyTransferConfirmFragment";
        activity.showPage(new MoneyTransferInputFragment());
    }
}
