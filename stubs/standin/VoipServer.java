package standin;

import com.elvalio.itelmobiledialer.signalling.SipMessage;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the operator's VoIP server. On UDP loopback at the port of settings.xml it is a
 * SIP registrar for the accounts of voip_accounts.txt (digest check: a wrong password gets 403)
 * and a proxy that relays INVITE and MESSAGE to the registered callee (404 for an unknown number,
 * 480 for one not registered) and every later message of that Call-ID to the other side (ACK,
 * CANCEL, BYE, INFO and the responses). The rate query: OPTIONS sip:NUMBER@server from a
 * registered user is answered 200 with X-Rate (USD a minute of the longest prefix in
 * voip_rates.txt) and X-Duration (whole minutes the caller's balance buys), or 404 without a rate.
 * Presence: a registered user's PUBLISH is kept and goes as NOTIFY (From that user, same body) to
 * every other registered user; one who registers from a new address gets those kept, and their
 * own is dropped till they publish again.
 */
public final class VoipServer implements Runnable
{
	static final String REALM = "itel";
	private static boolean started;
	private static VoipServer server;

	private final DatagramSocket socket;
	private final Map<String, String[]> accounts = new ConcurrentHashMap<>();
	private final Map<String, String> rates = new HashMap<>();
	private final Map<String, SocketAddress> bindings = new HashMap<>();
	private final Map<String, SocketAddress[]> calls = new HashMap<>();
	private final Map<String, SipMessage> presence = new HashMap<>();
	private final String nonce = Long.toHexString(new SecureRandom().nextLong());

	private VoipServer(int port) throws IOException
	{
		socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		for (String[] a : read("voip_accounts.txt"))
			accounts.put(a[0], a);
		for (String[] r : read("voip_rates.txt"))
			rates.put(r[0], r[1]);
	}

	public static synchronized void start() throws IOException
	{
		if (started)
			return;
		try
		{
			server = new VoipServer(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.sip_server_port));
			Thread t = new Thread(server, "voip-server");
			t.setDaemon(true);
			t.start();
		}
		catch (BindException e)
		{
			// already serving in this JVM, started from another Robolectric sandbox
		}
		started = true;
	}

	/** An account the sign-up stand-in made (no balance yet), or a number's new password on signing up again. */
	static void addAccount(String number, String password)
	{
		server.accounts.put(number, new String[] { number, password, "0.00" });
	}

	/** An account's password, null for no account: the file server checks the same accounts. */
	static String password(String number)
	{
		String[] account = server.accounts.get(number);
		return account == null ? null : account[1];
	}

	static List<String[]> read(String file) throws IOException
	{
		List<String[]> rows = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(VoipServer.class.getResourceAsStream(file), "UTF-8")))
		{
			for (String line; (line = in.readLine()) != null;)
				if (!line.isBlank() && !line.startsWith("#"))
					rows.add(line.trim().split("\\s+"));
		}
		return rows;
	}

	@Override
	public void run()
	{
		byte[] buffer = new byte[65536];
		while (true)
		{
			try
			{
				DatagramPacket p = new DatagramPacket(buffer, buffer.length);
				socket.receive(p);
				SipMessage m = SipMessage.parse(p.getData(), p.getLength());
				if (m != null)
					handle(m, p.getSocketAddress());
			}
			catch (IOException | RuntimeException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void handle(SipMessage m, SocketAddress from) throws IOException
	{
		SocketAddress[] call = calls.get(m.header("Call-ID"));
		if (call != null)
		{
			send(m, from.equals(call[0]) ? call[1] : call[0]);
			return;
		}
		if (m.isResponse() || m.start[0].equals("ACK"))
			return;
		String method = m.start[0], user = m.fromUser(), to = SipMessage.user(m.start[1]);
		String[] account = accounts.get(user);
		if (method.equals("REGISTER"))
			register(m, from, account);
		else if (!from.equals(bindings.get(user)))
			send(m.response(403, "Forbidden"), from);
		else if (method.equals("OPTIONS"))
			rate(m, from, account, to);
		else if (method.equals("PUBLISH"))
		{
			presence.put(user, m);
			send(m.response(200, "OK"), from);
			for (String other : bindings.keySet())
				if (!other.equals(user))
					notify(m, other);
		}
		else if (!method.equals("INVITE") && !method.equals("MESSAGE"))
			send(m.response(481, "Call/Transaction Does Not Exist"), from);
		else if (!accounts.containsKey(to))
			send(m.response(404, "Not Found"), from);
		else if (!bindings.containsKey(to))
			send(m.response(480, "Temporarily Unavailable"), from);
		else
		{
			calls.put(m.header("Call-ID"), new SocketAddress[] { from, bindings.get(to) });
			send(m, bindings.get(to));
		}
	}

	private void register(SipMessage m, SocketAddress from, String[] account) throws IOException
	{
		String auth = m.header("Authorization");
		if (account == null)
			send(m.response(404, "Not Found"), from);
		else if (auth == null)
			send(m.response(401, "Unauthorized").set("WWW-Authenticate", "Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\""), from);
		else if (!nonce.equals(SipMessage.param(auth, "nonce"))
				|| !SipMessage.digest(account[0], REALM, account[1], "REGISTER", SipMessage.param(auth, "uri"), nonce).equals(SipMessage.param(auth, "response")))
			send(m.response(403, "Forbidden"), from);
		else
		{
			SocketAddress before = bindings.put(account[0], from);
			send(m.response(200, "OK"), from);
			// a new login: its presence is unknown till it publishes, and it learns the others'
			if (!from.equals(before))
			{
				presence.remove(account[0]);
				for (SipMessage published : presence.values())
					notify(published, account[0]);
			}
		}
	}

	private void rate(SipMessage m, SocketAddress from, String[] account, String number) throws IOException
	{
		String best = null, digits = number == null ? "" : number.replaceFirst("^(\\+|00)", "");
		for (String prefix : rates.keySet())
			if (digits.startsWith(prefix) && (best == null || prefix.length() > best.length()))
				best = prefix;
		if (best == null)
		{
			send(m.response(404, "No Rate"), from);
			return;
		}
		BigDecimal minutes = new BigDecimal(account[2]).divide(new BigDecimal(rates.get(best)), 0, RoundingMode.DOWN);
		send(m.response(200, "OK").set("X-Rate", rates.get(best)).set("X-Duration", minutes.toString()), from);
	}

	private void notify(SipMessage published, String to) throws IOException
	{
		String host = published.start[1].substring(published.start[1].indexOf('@') + 1);
		SipMessage n = new SipMessage("NOTIFY sip:" + to + "@" + host + " SIP/2.0").set("Via", "SIP/2.0/UDP " + host + ";branch=z9hG4bK" + System.nanoTime())
				.set("From", published.header("From")).set("To", "<sip:" + to + "@" + host + ">").set("Call-ID", Long.toHexString(System.nanoTime()) + "@" + host)
				.set("CSeq", "1 NOTIFY").set("Event", "presence").set("Content-Type", published.header("Content-Type"));
		n.body = published.body;
		send(n, bindings.get(to));
	}

	private void send(SipMessage m, SocketAddress to) throws IOException
	{
		byte[] data = m.bytes();
		socket.send(new DatagramPacket(data, data.length, to));
	}
}
