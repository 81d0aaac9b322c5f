/*
 * Holds one row of the money-transfer log as an immutable value. Every field is final and set once
 * in the constructor, so an entry never changes after it is built.
 */
package com.elvalio.itelmobiledialer.database;

/**
 * One row of the money-transfer log. Status: 1 done, 0 failed, anything else pending.
 */
public final class MoneyTransferLogEntry {
	public final int transactionId;
	public final String number;
	public final String amount;
	public final int status;
	public final long date;

	public MoneyTransferLogEntry(int transactionId, String number, String amount, int status, long date) {
		this.transactionId = transactionId;
		this.number = number;
		this.amount = amount;
		this.status = status;
		this.date = date;
	}
}
