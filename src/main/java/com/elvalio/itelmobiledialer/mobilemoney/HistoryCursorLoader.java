/*
 * Queries the transfer log off the main thread. At construction it stores itself in the static
 * MoneyTransferActivity.historyHelper, so other code can reach the current loader and call
 * refresh.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;

/** Loads the money-transfer log, newest first. */
final class HistoryCursorLoader extends CursorLoader {
    final MoneyTransferLogFragment fragment;

    HistoryCursorLoader(MoneyTransferLogFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
        MoneyTransferActivity.historyHelper = this;
    }

    @Override
    public final Cursor loadInBackground() {
        Cursor cursor = ImsDatabaseHelper.getInstance(getContext()).getMoneyTransferLogs();
        // getCount makes the query run here on the background thread, not later on the main thread
        // when the list first reads it.
        cursor.getCount();
        return cursor;
    }

    // the log may change: load again when next started
    final void refresh() {
        onContentChanged();
    }
}
