/*
 * Keeps one socket connection to the top-up server per application context and turns its replies
 * into local broadcasts. connect() opens the socket, makes a random hex session id, starts a
 * TopUpReplyReader on that socket and queues a LOGIN line. Every request goes through write(),
 * which hands it to a single-thread executor; there a TopUpRequestWriter calls writeNow under the
 * session lock. The reader calls onReply and onClosed with the socket it read from, and both
 * ignore a socket that is no longer current. Parsed lists and the last price reply are kept in
 * volatile fields, which the screens read after the matching broadcast.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one connection to the top-up server (host and port from settings.xml), shared by the top-up
 * screens. Messages are lines of fields, each field followed by DELIMITER. A reader thread parses
 * each reply into the fields below and announces it with a local broadcast.
 */
final class TopUpSession {
	/**
	 * Ends every field, the last one included, so a line of n fields carries n delimiters before
	 * TERMINATOR, as the LOGIN line shows.
	 */
	static final String DELIMITER = "|";
	static final String TERMINATOR = "\n";
	/**
	 * Prefix of every broadcast action; either a fixed name or the reply's first field is appended
	 * to it.
	 */
	static final String ACTION = "com.elvalio.itelmobiledialer.topup.";
	/** Shared by the screens; each sets a fresh one up before its first task runs. */
	static ProgressDialog progressDialog;
	private static TopUpSession instance;
	/** Writes leave the caller's thread, as some requests are sent from the main thread. */
	private static final ExecutorService sender = Executors.newSingleThreadExecutor();

	static synchronized TopUpSession getInstance(final Context context) {
		// one per application (a host that starts a new application gets a new one)
		if (instance == null || instance.context != context.getApplicationContext()) {
			// The application context is stored, not the caller's, so the session outlives any one
			// screen.
			instance = new TopUpSession(context.getApplicationContext());
		}
		return instance;
	}
	private TopUpSession(final Context context) {
		this.context = context;
	}

	/** Opens a new connection and logs in with the account's name and password. */
	synchronized void connect() {
		// Drops any earlier socket first; its reader then reports a socket that no longer matches,
		// so that reader's late replies and its close are ignored.
		close();
		Resources res = context.getResources();
		try {
			Socket s = new Socket();
			// Blocks for up to 5000 ms while holding the session lock, so writes and replies wait
			// for it.
			s.connect(new InetSocketAddress(res.getString(R.string.topup_server_host), res.getInteger(R.integer.topup_server_port)), 5000);
			// socket is set before the reader starts, so the reader's first reply already matches
			// it in onReply.
			socket = s;
			writer = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			// A fresh id for each connection, the hex of a random 64-bit value, sent in the LOGIN
			// line.
			sessionId = Long.toHexString(new SecureRandom().nextLong());
			new TopUpReplyReader(this, s).start();
			SharedPreferences prefs = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
			// Queued to the sender thread, so the login may leave only after connect() returns;
			// missing preferences are sent as empty fields.
			write("LOGIN" + DELIMITER + sessionId + DELIMITER + prefs.getString("username", "") + DELIMITER
					+ prefs.getString("password", "") + DELIMITER + TERMINATOR);
		} catch (IOException e) {
			Log.e("MobileDialer", "Top-up server not reachable: " + e);
			// A failed connect leaves socket null, so isConnected() is false.
			close();
		}
	}
	synchronized boolean isConnected() {
		return socket != null && !socket.isClosed();
	}
	String getSessionId() {
		return sessionId;
	}
	/**
	 * Closing the socket also ends the reader, which then calls onClosed; socket is already null
	 * by then, so an asked-for close sends no CONNECTION_CLOSED broadcast.
	 */
	synchronized void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// already gone
		}
		socket = null;
	}
	static void write(final String message) {
		// Uses the instance current at the time of the call, so getInstance must have run first;
		// the one sender thread sends messages in the order they were queued.
		sender.execute(new TopUpRequestWriter(instance, message));
	}
	/** Runs on the sender thread. */
	synchronized void writeNow(final String message) {
		try {
			// Holds the same lock as connect(), so a write never runs while the socket and writer
			// are being replaced.
			writer.write(message);
			writer.flush();
		} catch (IOException e) {
			Log.e("MobileDialer", "Top-up request not sent: " + e);
		}
	}

	/** Called on the reader thread with each reply's fields; the first names the reply. */
	synchronized void onReply(final Socket from, final String[] f) {
		// a reply read after its connection was closed (a newer connect()) is for nobody
		if (from != socket) {
			return;
		}
		Intent intent;
		if (f[0].equals("COUNTRIES")) {
			// Fields after the name are code and name pairs; Choices drops an odd trailing field.
			countryData = new Choices(f, 1, f.length);
			intent = new Intent(ACTION + "TOP_UP_COUNTRY_LIST");
		}
		else if (f[0].equals("OPERATORS")) {
			// country code, operator count, then operators and services as code and name pairs
			int end = 3 + 2 * Integer.parseInt(f[2]);
			// Example: OPERATORS|MY|2|a|A|b|B|s|S gives end = 3 + 2 * 2 = 7, so operators come
			// from fields 3 to 6 and services from field 7 on.
			operatorData = new Choices(f, 3, end);
			serviceData = new Choices(f, end, f.length);
			// countryData must already exist, set by an earlier COUNTRIES reply; this records
			// which country the operators belong to.
			countryData.code = f[1];
			intent = new Intent(ACTION + "TOP_UP_OPERATOR_LIST");
		}
		else if (f[0].equals("PRICE")) {
			// A new Response each time, so a screen holding the previous one keeps its values.
			response = new Response();
			response.status = f[1];
			response.message = f[2];
			response.serviceCode = f[3];
			intent = new Intent(ACTION + "TOP_UP_AMOUNT");
		}
		else if (f[0].equals("TOPUP")) {
			// id, number, amount, state (1 done, 0 failed, 2 pending), message
			ImsDatabaseHelper.getInstance(context).addTopUp(f[1], f[2], f[3], Integer.parseInt(f[4]), System.currentTimeMillis());
			intent = new Intent(ACTION + "TOP_UP_RESULT").putExtra("status", Integer.parseInt(f[4])).putExtra("message", f[5]);
		}
		else if (f[0].equals("STATUS")) {
			// id and state pairs
			for (int i = 1; i + 1 < f.length; i += 2) {
				// The loop condition skips a trailing id that has no state; for example,
				// STATUS|a|1|b gives one update, for a.
				ImsDatabaseHelper.getInstance(context).updateTopUpStatus(f[i], Integer.parseInt(f[i + 1]));
			}
			intent = new Intent(ACTION + "TOP_UP_STATUS");
		}
		else {
			// Any other reply name becomes the action unchanged, so a reply named X is broadcast
			// as ACTION + X.
			intent = new Intent(ACTION + f[0]);
		}
		// Sent while the session lock is held; receivers registered with LocalBroadcastManager run
		// later on the main thread.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	/** Called when the reader ends; a close the app did not ask for is announced. */
	void onClosed(final Socket closed) {
		// The check and the close run under the lock, so a connect() in between cannot have its
		// new socket closed; the broadcast is sent outside the lock.
		synchronized (this) {
			if (closed != socket) {
				return;
			}
			close();
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION + "CONNECTION_CLOSED"));
	}
	static int statusIcon(final int status) {
		// 1 is done, 0 is failed and any other value is pending, matching the TOPUP states.
		return status == 1 ? R.drawable.ic_mtu_success : status == 0 ? R.drawable.ic_mtu_failure : R.drawable.ic_mtu_pending;
	}

	/** What the server offers: TopUpOperator items (code and name), and the code of the one taken. */
	static final class Choices {
		Choices(final String[] f, final int from, final int to) {
			// Reads fields from index from up to, but not including, to as pairs; for example,
			// from 1 to 6 reads the pairs at 1 and 3 and skips field 5.
			for (int i = from; i + 1 < to; i += 2) {
				items.add(new TopUpOperator(f[i], f[i + 1]));
			}
		}
		final ArrayList items = new ArrayList();
		/**
		 * Null until an OPERATORS reply sets it on countryData.
		 */
		String code;
	}
	/** The server's answer to a price request: status "0" means the service can be had. */
	static final class Response {
		String status;
		String message;
		String serviceCode;
	}

	/**
	 * Written on the reader thread and read by the screens after the matching broadcast; volatile
	 * makes each new object visible to them.
	 */
	volatile Choices countryData;
	volatile Choices operatorData;
	volatile Choices serviceData;
	volatile Response response;
	private final Context context;
	/**
	 * Guarded by the session lock; null whenever there is no connection.
	 */
	private Socket socket;
	private Writer writer;
	private volatile String sessionId;
}
