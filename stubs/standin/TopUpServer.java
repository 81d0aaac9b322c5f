package standin;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * Stands in for the mobile top-up server: TCP on loopback at settings.xml's topup_server_port, one
 * message a line, each field followed by '|'. It checks the account at login, serves the
 * countries, operators and services of topup-server.txt, prices a service for a number (the number
 * must carry one of the operator's prefixes), records each top-up with an id and a state (failed
 * when the balance is short, pending until the operator's delivery time has passed, then done)
 * and answers state queries for ids.
 */
public final class TopUpServer {
	private static ServerSocket server;
	private static final List<String[]> data = new ArrayList<>();
	private static final Map<String, BigDecimal> balances = new HashMap<>();
	/** Top-up id to {account, failed or not, time when delivered}. */
	private static final Map<String, Object[]> topUps = new HashMap<>();

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		if (data.isEmpty()) {
			load();
		}
		int port = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.topup_server_port);
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		ServerSocket listening = server;
		daemon(() -> {
			while (true) {
				try {
					Socket client = listening.accept();
					daemon(() -> serve(client));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	/** Stops taking connections (for a test of the app without its server); start() again to resume. */
	public static synchronized void stop() throws IOException {
		if (server != null) {
			server.close();
			server = null;
		}
	}

	private static void load() throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(TopUpServer.class.getResourceAsStream("topup-server.txt"), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null; ) {
				if (!line.startsWith("#") && !line.isEmpty()) {
					String[] f = line.split("\\|");
					data.add(f);
					if (f[0].equals("account")) {
						balances.put(f[1], new BigDecimal(f[3]));
					}
				}
			}
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "TopUpServer");
		t.setDaemon(true);
		t.start();
	}

	private static void serve(Socket client) {
		String account = null;
		String session = null;
		try (Socket s = client) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			for (String line; (line = in.readLine()) != null; ) {
				String[] f = line.split("\\|");
				if (f[0].equals("LOGIN") && f.length > 3 && find("account", 1, f[2]) != null && find("account", 1, f[2])[2].equals(f[3])) {
					account = f[2];
					session = f[1];
					continue;
				}
				if (session == null || !session.equals(f[1])) {
					// refused: say so, then let the client close first so the reply is not lost
					out.write("LOGIN_FAILED|\n");
					out.flush();
					s.shutdownOutput();
					while (in.readLine() != null) { }
					return;
				}
				out.write(answer(account, f) + "\n");
				out.flush();
			}
		} catch (IOException e) {
			// client gone
		}
	}

	private static synchronized String answer(String account, String[] f) {
		StringBuilder b = new StringBuilder(f[0]).append('|');
		switch (f[0]) {
			case "COUNTRIES":
				for (String[] r : data) {
					if (r[0].equals("country")) {
						b.append(r[1]).append('|').append(r[2]).append('|');
					}
				}
				return b.toString();
			case "OPERATORS": {
				StringBuilder operators = new StringBuilder();
				StringBuilder services = new StringBuilder();
				int count = 0;
				for (String[] r : data) {
					if (r[1].equals(f[2]) && (r[0].equals("operator") || r[0].equals("service"))) {
						count += r[0].equals("operator") ? 1 : 0;
						(r[0].equals("operator") ? operators : services).append(r[2]).append('|').append(r[3]).append('|');
					}
				}
				return b.append(f[2]).append('|').append(count).append('|').append(operators).append(services).toString();
			}
			case "PRICE": {
				String problem = problem(f[2], f[3], f[4]);
				String[] service = find("service", 2, f[4]);
				return b.append(problem == null ? "0|" + service[3] + " for " + f[3] + ": " + service[4] : "1|" + problem)
						.append('|').append(f[4]).append('|').toString();
			}
			case "TOPUP": {
				String problem = problem(f[2], f[3], f[4]);
				String id = "T" + (topUps.size() + 1);
				BigDecimal price = problem == null ? new BigDecimal(find("service", 2, f[4])[4]) : BigDecimal.ZERO;
				if (problem == null && balances.get(account).compareTo(price) < 0) {
					problem = "Balance too low";
				}
				if (problem == null) {
					balances.put(account, balances.get(account).subtract(price));
				}
				long delay = problem == null ? Long.parseLong(find("operator", 2, f[2])[5]) : 0;
				topUps.put(id, new Object[] {account, problem != null, System.currentTimeMillis() + delay});
				String state = state(id);
				String message = problem != null ? problem : state.equals("1") ? "Top-up " + id + " done" : "Top-up " + id + " pending";
				return b.append(id).append('|').append(f[3]).append('|').append(price).append('|').append(state).append('|').append(message).append('|').toString();
			}
			case "STATUS":
				for (int i = 2; i < f.length; i++) {
					if (topUps.containsKey(f[i]) && topUps.get(f[i])[0].equals(account)) {
						b.append(f[i]).append('|').append(state(f[i])).append('|');
					}
				}
				return b.toString();
			default:
				return "ERROR|unknown request|";
		}
	}

	/** 0 failed, 1 done, 2 pending. */
	private static String state(String id) {
		Object[] t = topUps.get(id);
		return (Boolean) t[1] ? "0" : System.currentTimeMillis() >= (Long) t[2] ? "1" : "2";
	}

	/** Why a service of an operator can't go to a number, or null when it can. */
	private static String problem(String operatorCode, String mobile, String serviceCode) {
		String[] operator = find("operator", 2, operatorCode);
		String[] service = find("service", 2, serviceCode);
		if (operator == null || service == null || !operator[1].equals(service[1])) {
			return "Unknown operator or service";
		}
		for (String prefix : operator[4].split(",")) {
			if (mobile.replace("+", "").startsWith(prefix)) {
				return null;
			}
		}
		return mobile + " is not a " + operator[3] + " number";
	}

	private static String[] find(String kind, int field, String value) {
		for (String[] r : data) {
			if (r[0].equals(kind) && r.length > field && r[field].equals(value)) {
				return r;
			}
		}
		return null;
	}
}
