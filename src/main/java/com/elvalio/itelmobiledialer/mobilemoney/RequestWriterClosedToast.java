/*
 * Runnable that RequestWriter posts to its activity's UI thread after a failed write; it shows the
 * short connection-closed toast on that activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class RequestWriterClosedToast implements Runnable {
    final RequestWriter writer;


    RequestWriterClosedToast(RequestWriter writer) {
        this.writer = writer;
    }

    @Override
    public final void run() {
        Toast.makeText(writer.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }
}
