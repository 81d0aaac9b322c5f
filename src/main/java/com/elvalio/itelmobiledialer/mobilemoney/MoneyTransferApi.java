/*
 * Each method writes one request through RequestWriter.send: a command word, the user name and
 * password, then its own fields. The fields are positional, e.g. AMOUNT sends bank, transaction
 * type, account type, amount and notification number in that order, so reordering parameters
 * changes the request.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/** The input page's requests: the bank list, one bank's services and the price of an amount. */
final class MoneyTransferApi {
    private MoneyTransferApi() {
    }

    static void loadBankList(RequestWriter connection, String userName, String password) {
        connection.send("BANKS", userName, password);
    }

    static void requestAmount(RequestWriter connection, String userName, String password, String bankId) {
        connection.send("BANK", userName, password, bankId);
    }

    static void submitTransfer(RequestWriter connection, String userName, String password, String bankId,
            String transactionType, String accountType, String amount, String notificationNumber) {
        connection.send("AMOUNT", userName, password, bankId, transactionType, accountType, amount, notificationNumber);
    }
}
