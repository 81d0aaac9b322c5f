/*
 * Holds the six fields of the transfer awaiting confirmation, filled from TransferData by
 * showConfirmation. It also offers the session's login, status and transfer requests as static
 * writers over RequestWriter.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.text.TextUtils;

/** The transfer being confirmed, and the session's requests: log in, transfer, status. */
final class MoneyTransferRequest {
    String countryId = "", transactionType = "", accountType = "", number = "", amount = "",
            notificationNumber = "";

    final void clear() {
        // Back to empty strings, never null, so sendTransferRequest always writes six fields.
        countryId = transactionType = accountType = number = amount = notificationNumber = "";
    }

    // logs in; the server answers with the bank list
    static void sendLoginRequest(RequestWriter connection, String loginId, String password) {
        connection.send("LOGIN", loginId, password);
    }

    // asks the status of the given transaction ids
    static void sendStatusRequest(RequestWriter connection, String[] transactionIds, String loginId, String password) {
        // The ids go as one comma-joined field, e.g. {"17","18"} becomes "17,18"; an empty array
        // gives an empty field.
        connection.send("STATUS", loginId, password, TextUtils.join(",", transactionIds));
    }

    static void sendTransferRequest(RequestWriter connection, MoneyTransferRequest t, String loginId, String password) {
        // countryId carries the bank id copied from TransferData.bankId.
        connection.send("TRANSFER", loginId, password, t.countryId, t.transactionType, t.accountType, t.number,
                t.amount, t.notificationNumber);
    }
}
