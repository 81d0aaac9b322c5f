/*
 * Hosts one page at a time in android.R.id.content and keeps the state the pages share: the static
 * session objects, the transfer being confirmed, the last submitted choices, the bank list and the
 * remembered spinner indexes. onCreate loads the stored credentials into SessionState, gets the
 * session and registers MoneyTransferReceiver for the four reply actions. It then shows the log
 * page. onDestroy unregisters the receiver. Pages and tasks reach this state through the activity
 * or the static fields, so they only work once onCreate has run.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

/**
 * Money transfer: the log page, the input page and the confirmation page, one at a time.
 * fragmentName tells the input page which page opened it.
 */
public final class MoneyTransferActivity extends FragmentActivity {
    /**
     * onCreate sets both to the same SessionState instance.
     */
    static SessionState api, session;
    /**
     * Static, so the last reply outlives a page change.
     */
    static SessionState.AmountResponse response = new SessionState.AmountResponse();
    static final MoneyTransferRequest transaction = new MoneyTransferRequest();
    static final TransferData transferData = new TransferData();
    /**
     * Set by HistoryCursorLoader's constructor to the latest loader built.
     */
    static HistoryCursorLoader historyHelper;
    static boolean historyLoaded, transactionInProgress;

    /**
     * Empty until a page sets it just before opening the input page, e.g.
     * "MoneyTransferReportFragment" from the log or "MoneyTransferConfirmFragment" from
     * confirmation.
     */
    String fragmentName = "";
    /**
     * Holds BankItem entries, read by CountrySelectedListener at the spinner position.
     */
    ArrayList bankItems = new ArrayList();
    int countryIndex, transactionTypeIndex, accountTypeIndex;
    Handler handler;
    private MoneyTransferReceiver receiver;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the main thread, so work posted to it runs there.
        handler = new Handler();
        SharedPreferences prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
        // The one stored user name serves as both userName and loginId; each credential is an
        // empty string when nothing is stored.
        SessionState.userName = SessionState.loginId = prefs.getString("username", "");
        SessionState.password = prefs.getString("password", "");
        api = session = SessionState.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("login_success_action");
        // Kept as spelled; a sender must use exactly this string for the receiver to get it.
        filter.addAction("counrty_list_action");
        filter.addAction("amount_action");
        filter.addAction("money_transfer_action");
        // Registered before the first page is shown, so replies to that page's requests already
        // have a listener.
        registerReceiver(receiver = new MoneyTransferReceiver(this), filter);
        showPage(new MoneyTransferLogFragment());
    }

    @Override
    protected final void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    // at once, so that the page listens before any reply comes
    final void showPage(Fragment page) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /** Logs in: the server then sends the bank list, and the pending transfers are checked. */
    final void logIn(String[] pending) {
        // historyLoaded is already true when the task starts.
        historyLoaded = true;
        new DataLoadTask(this, (byte) 0).execute();
    }

    /** Asks the status of the given transfers. */
    final void checkStatus(String[] transactionIds) {
        new ReloadDataTask(this, transactionIds).execute();
    }

    // keeps the input page's remembered choice within a new list
    final void refreshCountries() {
        // E.g. index 5 with a new list of 3 banks falls back to 0, the first bank; an index still
        // in range is kept.
        if (countryIndex >= bankItems.size()) {
            countryIndex = 0;
        }
    }

    final void showConfirmation() {
        // bankId becomes countryId and accountNumber becomes number; all six fields are copied
        // before the page shows, so the confirmation reads a complete transfer.
        transaction.countryId = transferData.bankId;
        transaction.transactionType = transferData.transactionType;
        transaction.accountType = transferData.accountType;
        transaction.number = transferData.accountNumber;
        transaction.amount = transferData.amount;
        transaction.notificationNumber = transferData.notificationNumber;
        showPage(new MoneyTransferConfirmationFragment());
    }

    static void showProgress(Activity activity, String message) {
        // Stored in SessionState.loadingDialog so the code that handles the reply can dismiss it;
        // indeterminate, and cancelable with back.
        SessionState.loadingDialog = ProgressDialog.show(activity, "", message, true, true);
    }

    static void showMessageDialog(MoneyTransferActivity activity, String message, boolean showLog) {
        // Not cancelable, so only the yes button closes it.
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.yes, new MessageOkListener(activity, showLog)).show();
    }

    /** The input page's choices, as last submitted for pricing. */
    static final class TransferData {
        /**
         * Starts as empty strings rather than null, and clear returns every field to that state.
         */
        String bankId = "", transactionType = "", accountType = "", amount = "", accountNumber = "",
                notificationNumber = "";

        void clear() {
            bankId = transactionType = accountType = amount = accountNumber = notificationNumber = "";
        }
    }
}
