/*
 * Stands in for the money-transfer server of the app's mobilemoney package: TCP on the host and
 * port of settings.xml (money_transfer_server_host / _port), one '|'-separated line per request
 * and reply. It checks the account of each request, serves the banks with their transaction and
 * account types from money_transfer.txt, prices amounts (or answers the app's error codes),
 * records transfers with an id and a status, and answers status queries.
 */
package standin;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class MoneyTransferServer {
	private static final Map<String, String[]> ACCOUNTS = new HashMap<>(); // user: password, balance, currency
	private static final Map<String, String[]> BANKS = new LinkedHashMap<>(); // id: id, name, currency, rate, fee, sms, min, max, seconds, types
	private static final Map<String, String[]> TRANSFERS = new HashMap<>(); // id: user, status, message
	private static final Timer TIMER = new Timer(true);
	private static ServerSocket server;
	private static int nextId = 5001;

	private MoneyTransferServer() {
	}

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				MoneyTransferServer.class.getResourceAsStream("money_transfer.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null; ) {
				String[] f = line.split("\\|");
				if (f[0].equals("account")) {
					ACCOUNTS.put(f[1], new String[] {f[2], f[3], f[4]});
				} else if (f[0].equals("bank")) {
					BANKS.put(f[1], Arrays.copyOfRange(f, 1, f.length));
				} else if (f[0].equals("transfer")) {
					TRANSFERS.put(f[1], new String[] {f[2], f[3], f[4]});
				}
			}
		}
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		server = new ServerSocket(res.getInteger(R.integer.money_transfer_server_port), 50,
				InetAddress.getByName(res.getString(R.string.money_transfer_server_host)));
		daemon(() -> {
			while (true) {
				Socket client = server.accept();
				daemon(() -> serve(client));
			}
		});
	}

	private interface Job {
		void run() throws Exception;
	}

	private static void daemon(Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (Exception e) {
				// the client went away
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private static void serve(Socket client) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
		OutputStream out = client.getOutputStream();
		for (String line; (line = in.readLine()) != null; ) {
			String[] f = line.split("\\|", -1);
			synchronized (MoneyTransferServer.class) {
				answer(f, out);
			}
		}
		client.close();
	}

	private static void send(OutputStream out, String line) {
		try {
			synchronized (out) {
				out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (Exception e) {
			// the client went away
		}
	}

	private static void answer(String[] f, OutputStream out) {
		String[] account = f.length > 2 ? ACCOUNTS.get(f[1]) : null;
		boolean known = account != null && account[0].equals(f[2]);
		String denied = "Wrong user name or password.";
		switch (f[0]) {
			case "LOGIN":
				if (known) {
					send(out, "LOGIN|0");
				}
				// falls through: the bank list follows a login
			case "BANKS":
				if (!known) {
					send(out, "AMOUNT|-1|" + denied + "|||");
					break;
				}
				StringBuilder list = new StringBuilder("COUNTRIES|");
				for (String[] b : BANKS.values()) {
					list.append(b[0]).append(',').append(b[1]).append(';');
				}
				send(out, list.toString());
				break;
			case "BANK":
				String[] bank = BANKS.get(f[3]);
				send(out, !known ? "AMOUNT|-1|" + denied + "|||" : bank == null ? "AMOUNT|-5||||"
						: "BANK|" + bank[1] + "|" + bank[9]);
				break;
			case "AMOUNT":
				String[] price = known ? price(account, f[3], f[4], f[5], f[6], f[7]) : new String[] {"-1", denied, "", "", ""};
				send(out, "AMOUNT|" + String.join("|", price));
				break;
			case "TRANSFER":
				send(out, "TRANSFER|" + (known ? transfer(f, account, out) : "|0|" + denied));
				break;
			case "STATUS":
				for (String id : f[f.length - 1].split(",")) {
					String[] t = TRANSFERS.get(id);
					if (known && t != null && t[0].equals(f[1])) {
						send(out, "TRANSFER|" + id + "|" + t[1] + "|" + t[2]);
					}
				}
				send(out, "STATUS");
				break;
			default:
				send(out, "AMOUNT|-10|Unknown request.|||");
		}
	}

	/** Code, message, total cost, SMS cost (in the account's currency) and the bank's currency. */
	private static String[] price(String[] account, String bankId, String type, String accountType,
			String amount, String notify) {
		String[] b = BANKS.get(bankId);
		boolean offered = false;
		for (String t : b == null ? new String[0] : b[9].split(";")) {
			String[] p = t.split(":");
			offered |= p[0].equals(type) && Arrays.asList(p[1].split(",")).contains(accountType);
		}
		if (!offered) {
			return new String[] {"-5", "", "", "", ""};
		}
		BigDecimal a;
		try {
			a = new BigDecimal(amount.trim());
		} catch (NumberFormatException e) {
			return new String[] {"-10", "", "", "", b[2]};
		}
		String code = a.signum() <= 0 ? "-10" : a.compareTo(new BigDecimal(b[6])) < 0 ? "-8"
				: a.compareTo(new BigDecimal(b[7])) > 0 ? "-9" : "0";
		BigDecimal sms = notify.isEmpty() ? BigDecimal.ZERO : new BigDecimal(b[5]);
		BigDecimal total = a.multiply(new BigDecimal(b[3])).add(new BigDecimal(b[4])).add(sms)
				.setScale(2, RoundingMode.HALF_UP);
		if (code.equals("0") && total.compareTo(new BigDecimal(account[1])) > 0) {
			code = "-2";
		}
		String message = code.equals("0") ? "Send " + a.toPlainString() + " " + b[2] + " to " + b[1] + "?" : "";
		return new String[] {code, message, total + " " + account[2], sms.setScale(2) + " " + account[2], b[2]};
	}

	/** Records the transfer; the reply's id, status and message. */
	private static String transfer(String[] f, String[] account, OutputStream out) {
		String[] price = price(account, f[3], f[4], f[5], f[7], f[8]);
		String id = String.valueOf(nextId++);
		String[] t = {f[1], "0", ""};
		TRANSFERS.put(id, t);
		String[] bank = BANKS.get(f[3]);
		if (!price[0].equals("0")) {
			t[2] = "Transfer " + id + " refused (code " + price[0] + ").";
		} else if (!f[6].matches("\\d{6,16}")) {
			t[2] = "Transfer " + id + " failed: account " + f[6] + " not found.";
		} else {
			account[1] = new BigDecimal(account[1]).subtract(new BigDecimal(price[2].split(" ")[0])).toPlainString();
			String done = "Transfer " + id + " of " + f[7] + " " + bank[2] + " to " + f[6] + " is done.";
			long seconds = Long.parseLong(bank[8]);
			if (seconds == 0) {
				t[1] = "1";
				t[2] = done;
			} else {
				t[1] = "2";
				t[2] = "Transfer " + id + " is processing.";
				TIMER.schedule(new TimerTask() {
					@Override
					public void run() {
						synchronized (MoneyTransferServer.class) {
							t[1] = "1";
							t[2] = done;
						}
						send(out, "TRANSFER|" + id + "|1|" + done);
					}
				}, seconds * 1000);
			}
		}
		return id + "|" + t[1] + "|" + t[2];
	}
}
