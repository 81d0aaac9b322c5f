/*
 * Reloads by starting DataLoadTask on the activity, the same task logIn starts, instead of
 * restarting the log's loader.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
    final MoneyTransferLogFragment fragment;

    ReloadClickListener(MoneyTransferLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // logging in checks the pending transfers (MoneyTransferReceiver)
        new DataLoadTask((MoneyTransferActivity) fragment.getActivity(), (byte) 0).execute();
    }
}
