/*
 * Holds the single connection to the money-transfer server and the latest parsed replies.
 * connect() opens a socket to the host and port from resources with a 10 s timeout, wraps its
 * output in a RequestWriter for requests, and starts a daemon ReplyReader thread that hands each
 * line to onReply. tell() parses a reply by its first field into bankData, countryList,
 * currencyInfo with amountResponse, or transferResult, then broadcasts an action string through
 * the stored activity. getInstance must be called with an activity before connect(), because
 * resources are read and broadcasts are sent through that activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The one connection to the money-transfer server (the screens call it both api and session).
 * Requests are lines of '|'-separated fields; each reply line is kept in a field below and
 * announced with the context broadcast the screens listen for.
 */
public final class SessionState {
    /**
     * Process-wide credentials; TransferRequestTask reads loginId and password when it sends a
     * transfer.
     */
    public static String userName = "", loginId = "", password = "";
    public static ProgressDialog progressDialog, loadingDialog;
    /**
     * Created lazily by getInstance and reused for the life of the process.
     */
    private static SessionState instance;

    /**
     * The activity last passed to getInstance; connect() reads resources from it, new
     * RequestWriters toast on it and tell() broadcasts through it.
     */
    Activity activity;
    /**
     * The live socket, or null; tell() compares each reply's socket with it to drop replies from a
     * connection that has since been closed or replaced.
     */
    Socket socket;
    private RequestWriter connection;
    BankData bankData;
    ArrayList countryList;
    CurrencyInfo currencyInfo;
    AmountResponse amountResponse;
    TransferResult transferResult;

    /**
     * Every call replaces the stored activity, so later broadcasts and the next connect() go
     * through whichever screen called last.
     */
    static synchronized SessionState getInstance(Activity activity) {
        if (instance == null) {
            instance = new SessionState();
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * Shares the instance lock with disconnect() and tell(), so a reply being handled never sees
     * the socket swapped midway. A connected, open socket makes this a no-op. A failure is only
     * logged and leaves socket unchanged.
     */
    final synchronized void connect() {
        if (isConnected()) {
            return;
        }
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(activity.getString(R.string.money_transfer_server_host),
                    activity.getResources().getInteger(R.integer.money_transfer_server_port)), 10000);
            // socket is set before the reader starts, so the first reply the reader delivers
            // already matches it in tell().
            socket = s;
            connection = new RequestWriter(activity, s.getOutputStream());
            Thread reader = new Thread(new ReplyReader(this, s), "MoneyTransferReader");
            // Daemon, so a reader blocked on the socket never keeps the process alive.
            reader.setDaemon(true);
            reader.start();
        } catch (Exception e) {
            Log.d("LogMobileMoney", "connect failed: " + e);
        }
    }

    /**
     * Reads socket once into a local, so a concurrent disconnect() that sets it to null between
     * the checks can't cause a NullPointerException.
     */
    final boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    final RequestWriter getConnection() {
        return connection;
    }

    // the api side's name for the same connection
    final RequestWriter getToken() {
        return connection;
    }

    /**
     * socket is cleared before the close, so any line the reader had already taken from the old
     * socket is dropped by tell().
     */
    final synchronized void disconnect() {
        Socket s = socket;
        socket = null;
        try {
            if (s != null) {
                s.close();
            }
        } catch (Exception e) {
            // closed already
        }
    }

    /** Takes one reply line that came on the connection from and tells the screens. */
    final void onReply(String line, Socket from) {
        // the screens read the last transfer result from here and clear it when done: wait for that
        for (int i = 0; i < 500 && transferResult != null; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt during the wait drops the line without any broadcast.
                return;
            }
        }
        // Reached once transferResult is cleared or the wait of 500 rounds of 10 ms, about 5 s,
        // runs out. The limit -1 keeps trailing empty fields, so "TRANSFER|42||" still gives four
        // fields.
        tell(line.split("\\|", -1), from);
    }

    /**
     * Runs under the same lock as connect() and disconnect(), so the socket check and the field
     * updates can't interleave with a reconnect.
     */
    private synchronized void tell(String[] f, Socket from) {
        // a reply that outlived its connection (disconnect() or a newer connect()) is for nobody
        if (socket != from) {
            return;
        }
        String action;
        // Dispatch on the first field; any unrecognised head, an empty line included, falls to
        // check_status_action.
        if ("LOGIN".equals(f[0])) {
            action = "login_success_action";
        } else if ("COUNTRIES".equals(f[0])) {
            ArrayList list = new ArrayList();
            // f[1] holds ';'-separated "id,name" items: "COUNTRIES|1,A;2,B" gives BankItem(1,"A")
            // and BankItem(2,"B"). Empty items from a trailing ';' are skipped, and split(",", 2)
            // keeps any comma inside a name.
            for (String item : f[1].split(";")) {
                if (item.length() > 0) {
                    String[] p = item.split(",", 2);
                    list.add(new BankItem(Integer.parseInt(p[0]), p[1]));
                }
            }
            // The list is built in full before it is assigned, so a reader never sees it
            // half-filled.
            countryList = list;
            action = "counrty_list_action";
        } else if ("BANK".equals(f[0])) {
            BankData data = new BankData();
            data.bankName = f[1];
            // f[2] holds ';'-separated "service:type,type" groups; "Cash:Savings,Current" adds
            // "Cash" to serviceTypes at the same index as its list [Savings, Current], keeping the
            // two lists parallel.
            for (String type : f[2].split(";")) {
                String[] p = type.split(":", 2);
                data.serviceTypes.add(p[0]);
                data.accountTypeGroups.add(new ArrayList(Arrays.asList(p[1].split(","))));
            }
            bankData = data;
            action = "bank_list_action";
        } else if ("AMOUNT".equals(f[0])) {
            AmountResponse r = new AmountResponse();
            // Fields 1 to 5 of "AMOUNT|code|message|total|sms|currency" fill the response and the
            // currency; a line with fewer than six fields throws ArrayIndexOutOfBoundsException
            // here.
            r.code = f[1];
            r.message = f[2];
            r.totalCost = f[3];
            r.smsCost = f[4];
            CurrencyInfo c = new CurrencyInfo();
            c.code = f[5];
            currencyInfo = c;
            amountResponse = r;
            action = "amount_action";
        } else if ("TRANSFER".equals(f[0])) {
            TransferResult r = new TransferResult();
            r.transactionId = f[1];
            r.status = f[2];
            r.message = f[3];
            // While this is non-null, onReply holds every later line for up to about 5 s.
            transferResult = r;
            action = "money_transfer_action";
        } else {
            action = "check_status_action";
        }
        // The action strings must match the receivers' filters exactly, spelling included.
        activity.sendBroadcast(new Intent(action));
        // a bank list fetched on reconnecting was what a waiting amount request needed
        if ("COUNTRIES".equals(f[0]) && MoneyTransferInputFragment.dataLoaded) {
            // Sent after the country-list broadcast, so receivers already hold the new list when
            // the retry arrives.
            activity.sendBroadcast(new Intent("retry_amount_request_action"));
        }
    }

    /**
     * Parsed BANK reply: serviceTypes at index i pairs with the list of account types at index i
     * in accountTypeGroups.
     */
    static final class BankData {
        String bankName = "";
        ArrayList serviceTypes = new ArrayList();
        ArrayList accountTypeGroups = new ArrayList();
    }

    static final class CurrencyInfo {
        String code = "";
    }

    static final class AmountResponse {
        String code = "", message = "", totalCost = "", smsCost = "";

        /**
         * Resets to empty strings, not null, which keeps the fields non-null as at construction.
         */
        void clear() {
            code = message = totalCost = smsCost = "";
        }
    }

    static final class TransferResult {
        String transactionId = "", status = "", message = "";
    }
}
