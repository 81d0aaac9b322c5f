package com.elvalio.itelmobiledialer.mobilemoney;

/** The input page's requests: the bank list, one bank's services and the price of an amount. */
final class MoneyTransferApi {
    private MoneyTransferApi() {
    }

    static void loadBankList(ConnectionHolderAlt token, String userName, String password) {
        token.send("BANKS", userName, password);
    }

    static void requestAmount(ConnectionHolderAlt token, String userName, String password, String bankId) {
        token.send("BANK", userName, password, bankId);
    }

    static void submitTransfer(ConnectionHolderAlt token, String userName, String password, String bankId,
            String transactionType, String accountType, String amount, String notificationNumber) {
        token.send("AMOUNT", userName, password, bankId, transactionType, accountType, amount, notificationNumber);
    }
}
