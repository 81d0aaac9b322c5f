/*
 * Carries one message to TopUpSession.writeNow, so the socket write runs on the session's single
 * sender thread and not on the caller's thread.
 */
package com.elvalio.itelmobiledialer.topup;

/**
 * Writes one request to the session's connection, on the session's sender thread.
 */
final class TopUpRequestWriter implements Runnable {
	TopUpRequestWriter(final TopUpSession session, final String message) {
		this.session = session;
		this.message = message;
	}
	@Override
	public final void run() {
		session.writeNow(message);
	}
	final TopUpSession session;
	final String message;
}
