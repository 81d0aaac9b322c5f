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

public final class MoneyTransferLogFragment extends Fragment implements android.support.v4.app.av {
    public static boolean cachedCountriesShown = false;
    ListView historyList;
    private Button newTransferButton;
    private Button reloadButton;
    private BroadcastReceiver historyReceiver = new HistoryBroadcastReceiver(this);

    void postLogUpdate() {
        new Handler().post(new LogUpdateRunnable(this));
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // starts the history loader
        this.s().a(0, this);
        if ("".equals(((MoneyTransferActivity) this.i()).fragmentName)) {
            String[] savedCountries = ImsDatabaseHelper.getInstance(this.i()).getSavedNumbers();
            if (savedCountries.length > 0 && !MoneyTransferActivity.historyLoaded) {
                cachedCountriesShown = true;
                ((MoneyTransferActivity) this.i()).showCachedCountries(savedCountries);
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
    public final void w() {
        ForegroundTracker.markResumed();
        IntentFilter filter = new IntentFilter();
        filter.addAction("check_status_action");
        this.i().registerReceiver(this.historyReceiver, filter);
        super.w();
    }

    @Override
    public final void x() {
        this.i().unregisterReceiver(this.historyReceiver);
        super.x();
    }

    @Override
    public final android.support.v4.content.j a_(int id) {
        return new HistoryCursorLoader(this, this.i());
    }

    @Override
    public final void a(android.support.v4.content.j loader, Object data) {
        Cursor cursor = (Cursor) data;
        MoneyTransferLogAdapter adapter = new MoneyTransferLogAdapter(this, cursor, "date");
        this.historyList.setAdapter(adapter);
    }

    @Override
    public final void a(android.support.v4.content.j loader) {
        this.historyList.setAdapter(null);
    }
}
