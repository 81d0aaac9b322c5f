/*
 * Fragment showing transfer history from a loader cursor, with buttons for a new transfer and for
 * reloading pending transactions. On creation, if the activity's fragmentName is empty, it reads
 * saved numbers from the database. If any exist and history isn't loaded yet, it raises
 * pendingCheckStarted and logs in with them. While resumed it listens for check_status_action
 * through HistoryBroadcastReceiver.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

public final class MoneyTransferLogFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks {
    /**
     * Static, so it is shared by every instance and keeps its value after this fragment is
     * destroyed.
     */
    public static boolean pendingCheckStarted = false;
    ListView historyList;
    private Button newTransferButton;
    private Button reloadButton;
    private BroadcastReceiver historyReceiver = new HistoryBroadcastReceiver(this);

    /**
     * new Handler() binds to the calling thread's looper, so the update runs on the thread that
     * called this, which must have a looper.
     */
    void postLogUpdate() {
        new Handler().post(new LogUpdateRunnable(this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // starts the history loader
        this.getLoaderManager().initLoader(0, null, this);
        // The pending check runs only when the activity's fragmentName is empty.
        if ("".equals(((MoneyTransferActivity) this.getActivity()).fragmentName)) {
            String[] pendingIds = ImsDatabaseHelper.getInstance(this.getActivity()).getSavedNumbers();
            if (pendingIds.length > 0 && !MoneyTransferActivity.historyLoaded) {
                pendingCheckStarted = true;
                ((MoneyTransferActivity) this.getActivity()).logIn(pendingIds);
            }
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.money_transfer_log, root, false);
        this.historyList = (ListView) view.findViewById(R.id.money_transfer_history);
        this.newTransferButton = (Button) view.findViewById(R.id.new_money_transfer);
        this.newTransferButton.setOnClickListener(new NewTransferClickListener(this));
        this.reloadButton = (Button) view.findViewById(R.id.reload_pending_transaction);
        this.reloadButton.setOnClickListener(new ReloadClickListener(this));
        return view;
    }

    @Override
    public final void onResume() {
        ForegroundTracker.markResumed();
        IntentFilter filter = new IntentFilter();
        filter.addAction("check_status_action");
        // Registered in onResume and unregistered in onPause, so broadcasts reach the list only
        // while it is visible.
        this.getActivity().registerReceiver(this.historyReceiver, filter);
        super.onResume();
    }

    @Override
    public final void onPause() {
        this.getActivity().unregisterReceiver(this.historyReceiver);
        super.onPause();
    }

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        return new HistoryCursorLoader(this, this.getActivity());
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // Each finished load replaces the list adapter with a new one over the new cursor; "date"
        // is passed as its column argument.
        MoneyTransferLogAdapter adapter = new MoneyTransferLogAdapter(this, cursor, "date");
        this.historyList.setAdapter(adapter);
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        // Detaches the adapter so the list no longer reads a cursor the loader is releasing.
        this.historyList.setAdapter(null);
    }
}
