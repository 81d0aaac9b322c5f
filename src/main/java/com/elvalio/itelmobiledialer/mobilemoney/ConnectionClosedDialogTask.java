/*
 * Runnable that DataLoadTask posts to the activity's handler when it cannot connect, so the
 * connection-closed progress message is shown on the main thread instead of the background thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import static com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity.showProgress;

final class ConnectionClosedDialogTask implements Runnable {
    final DataLoadTask task;


    ConnectionClosedDialogTask(DataLoadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        showProgress(task.activity, task.activity.getString(R.string.connection_closed_alert ));
    }
}
