/*
 * Daemon thread that reads lines from the server socket until the stream ends or fails. It splits
 * each line on the delimiter and passes the fields to the session, then reports the socket closed.
 */
package com.elvalio.itelmobiledialer.topup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.regex.Pattern;

/**
 * Reads the top-up server's replies, one per line, and hands their fields to the session.
 */
final class TopUpReplyReader extends Thread {
	TopUpReplyReader(final TopUpSession session, final Socket socket) {
		this.session = session;
		this.socket = socket;
		// A daemon thread does not keep the process alive.
		setDaemon(true);
	}
	@Override
	public final void run() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				// Pattern.quote makes the delimiter match literally, even if it holds regex
				// characters; String.split drops trailing empty fields.
				session.onReply(socket, line.split(Pattern.quote(TopUpSession.DELIMITER)));
			}
		} catch (IOException e) {
			// closed
		}
		// Reached both at end of stream and after an IOException. The socket is passed along with
		// the call.
		session.onClosed(socket);
	}
	final TopUpSession session;
	final Socket socket;
}
