/*
 * Shows the connection-closed toast on the activity held by its ReplyReader; it is meant to be run
 * through runOnUiThread, where toasts must be shown.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class ReplyReaderClosedToast implements Runnable {
    final ReplyReader reader;


    ReplyReaderClosedToast(ReplyReader reader) {
        this.reader = reader;
    }

    @Override
    public final void run() {
        Toast.makeText(reader.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }
}
