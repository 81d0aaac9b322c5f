/*
 * Reacts to session broadcasts for the money transfer activity, matched by action string. A login
 * success checks the status of any pending transfers in the database and adds the session's
 * country list to bankItems. A country list update refills bankItems and refreshes the countries,
 * and an amount response either opens the confirmation page or shows an error. A transfer result
 * records the transaction, ends the waiting progress dialog and resets the shared session,
 * response and transaction state for the next transfer. Most branches dismiss the shared
 * loadingDialog.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.itelmobiledialer.database.MoneyTransferLogEntry;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import static com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity.response;
import static com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity.session;
import static com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity.showMessageDialog;
import static com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity.transaction;
import static com.elvalio.itelmobiledialer.mobilemoney.SessionState.loadingDialog;

final class MoneyTransferReceiver extends BroadcastReceiver {
    final MoneyTransferActivity activity;


    MoneyTransferReceiver(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("LogMobileMoney", "Activity BroadcastReceived for action " +
                " : " + intent.getAction());
        if (intent.getAction().equals("login_success_action")) {

            final String[] pendingIds = ImsDatabaseHelper.getInstance(activity).getPendingMoneyTransferIds();

            // When pending ids exist the loading dialog is not dismissed here and is left showing
            // while checkStatus handles them.
            if (pendingIds.length > 0) {
                activity.checkStatus(pendingIds);
            } else {
                loadingDialog.dismiss();
            }

            if (session.countryList != null) {
                activity.bankItems.addAll(session.countryList);
            }
        }
        else if (intent.getAction().equals("counrty_list_action")) {
            loadingDialog.dismiss();
            // An existing list is refilled in place, so holders of that list see the change; with
            // no list yet, the session's list itself becomes bankItems.
            if (activity.bankItems != null) {
                activity.bankItems.clear();
                activity.bankItems.addAll(session.countryList);
            } else {
                activity.bankItems = session.countryList;
            }
            activity.refreshCountries();
        } else if (intent.getAction().equals("amount_action")) {
            loadingDialog.dismiss();
            MoneyTransferInputFragment.dataLoaded = false;
            response = session.amountResponse;

            // Code "0" clears the input page's progress dialog and opens the confirmation page.
            // Any other code shows the server's message if it is non-empty. Otherwise it shows a
            // local string chosen by code: for example "-9" gives amount_is_too_high and an
            // unlisted code gives unknown_error.
            if ("0".equals(response.code)) {
                if (MoneyTransferInputFragment.progressDialog != null) {
                    MoneyTransferInputFragment.progressDialog.dismiss();
                    MoneyTransferInputFragment.progressDialog = null;
                }
                activity.showConfirmation();
            } else {
                if (response.message.length() > 0) {
                    showMessageDialog(activity, response.message, false);
                } else {
                    switch (response.code) {
                        case "-10":
                            showMessageDialog(activity, activity.getString(R.string.invalid_amount), false);
                            break;

                        case "-5":
                            showMessageDialog(activity, activity.getString(R.string.agent_rate_not_found), false);
                            break;

                        case "-9":
                            showMessageDialog(activity, activity.getString(R.string.amount_is_too_high), false);
                            break;

                        case "-8":
                            showMessageDialog(activity, activity.getString(R.string.amount_is_too_low), false);
                            break;

                        case "-4":
                            showMessageDialog(activity, activity.getString(R.string.agent_low_balance), false);
                            break;

                        case "-2":
                            showMessageDialog(activity, activity.getString(R.string.low_balance), false);
                            break;

                        default:
                            showMessageDialog(activity, activity.getString(R.string.unknown_error), false);
                    }
                }
            }

        } else if (intent.getAction().equals("money_transfer_action")) {
            loadingDialog.dismiss();
            // Without a transfer result or a transaction, the session is only disconnected and no
            // shared state is cleared.
            if (session.transferResult != null && transaction != null) {
                // An empty transaction id skips the database. A non-empty number inserts a new log
                // row, while an empty number only updates the stored status for that id. The id
                // and status must parse as integers, or parseInt throws NumberFormatException.
                if (!session.transferResult.transactionId.equals(""))
                {
                    final MoneyTransferLogEntry entry = new MoneyTransferLogEntry(
                            Integer.parseInt(session.transferResult.transactionId), transaction.number,
                            transaction.amount, Integer.parseInt(session.transferResult.status),
                            System.currentTimeMillis());
                    if (!transaction.number.equals("")) {
                        ImsDatabaseHelper.getInstance(activity).insertMoneyTransferLog(entry);
                    } else {
                        ImsDatabaseHelper.getInstance(activity).updateMoneyTransferStatus(
                                Integer.parseInt(session.transferResult.transactionId),
                                Integer.parseInt(session.transferResult.status));
                    }
                }
                Log.d("jdoe_money", session.transferResult.transactionId + " : " + session.transferResult.status);
                // Any status other than 2 ends the wait if the confirmation progress dialog is
                // still set. The dialog is dismissed and nulled, the in-progress flag cleared and
                // the session disconnected, and the result message is shown with finish-on-OK.
                // Status 2 leaves the dialog and the pending timeout in place.
                if (Integer.parseInt(session.transferResult.status) != 2) {
                    if (MoneyTransferConfirmationFragment.progressDialog != null) {
                        MoneyTransferConfirmationFragment.progressDialog.dismiss();
                        MoneyTransferConfirmationFragment.progressDialog = null;

                        MoneyTransferActivity.transactionInProgress = false;
                        session.disconnect();

                        showMessageDialog(activity, session.transferResult.message, true);
                    }
                }

                // Shared results are cleared even for status 2, so the next transfer starts from
                // an empty response, session data and transaction.
                response.clear();
                session.countryList = null;
                session.currencyInfo = null;
                session.amountResponse = null;
                session.transferResult = null;

                transaction.clear();
            } else {
                session.disconnect();
            }
        }
    }
}
