/*
 * Runnable posted by ReloadDataTask when it cannot connect, showing a long update-failed toast on
 * the main thread using the task's activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class UpdateFailedToast implements Runnable {
    final ReloadDataTask task;


    UpdateFailedToast(ReloadDataTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        Toast.makeText(task.activity, R.string.update_failed_alert, Toast.LENGTH_LONG).show();
    }
}
