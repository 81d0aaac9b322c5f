/*
 * Any broadcast it gets calls postLogUpdate on the log page. The intent's action and extras are
 * not read, so the filter it is registered with decides when it fires.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The pending transfers' statuses are stored: show them. */
final class HistoryBroadcastReceiver extends BroadcastReceiver {
    final MoneyTransferLogFragment fragment;

    HistoryBroadcastReceiver(MoneyTransferLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        fragment.postLogUpdate();
    }
}
