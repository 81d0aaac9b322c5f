package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class ConnectionClosedToast2 implements Runnable {
    final ConnectionHolder holder;


    ConnectionClosedToast2(ConnectionHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        Toast.makeText(holder.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }
}
