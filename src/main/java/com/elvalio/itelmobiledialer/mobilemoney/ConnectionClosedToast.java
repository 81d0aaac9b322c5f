/*
 * Runnable that shows a short connection-closed toast in the activity of the task's fragment;
 * SubmitTransferTask posts it through the fragment's handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class ConnectionClosedToast implements Runnable {
    final SubmitTransferTask task;

    ConnectionClosedToast(SubmitTransferTask submitTask) {
        this.task = submitTask;
    }

    @Override
    public final void run() {
        Toast.makeText(this.task.fragment.getActivity(), R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }
}
