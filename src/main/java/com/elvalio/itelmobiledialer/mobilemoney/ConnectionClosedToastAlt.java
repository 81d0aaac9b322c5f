package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class ConnectionClosedToastAlt implements Runnable {
    final ConnectionHolderAlt holder;


    ConnectionClosedToastAlt(ConnectionHolderAlt holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        Toast.makeText(holder.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }
}
