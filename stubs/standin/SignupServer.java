package standin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the operator's sign-in service. On TCP loopback at settings.xml's
 * signup_server_port it takes one request a connection, a line "TYPE NUMBER PIN", and answers one
 * line, the reply the app's sign-up screens take: "signup" makes a PIN for the number and sends it
 * by SMS (an SMS_RECEIVED broadcast in Robolectric, from the sender signup_sms_token), sms_ack;
 * "pin" answers pin_received while the number has a PIN; "pinverification" with the number's PIN
 * makes the account on the VoIP stand-in (the PIN its password) and answers success, else failed.
 */
public final class SignupServer implements Runnable {
	private static boolean started;
	private final ServerSocket server;
	private final Map<String, String> pins = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	private SignupServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static synchronized void start() throws IOException {
		if (started) {
			return;
		}
		VoipServer.start();
		try {
			Thread t = new Thread(new SignupServer(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.signup_server_port)), "signup-server");
			t.setDaemon(true);
			t.start();
		} catch (BindException e) {
			// already serving in this JVM, started from another Robolectric sandbox
		}
		started = true;
	}

	@Override
	public void run() {
		while (true) {
			try (Socket s = server.accept()) {
				String[] f = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine().split(" ");
				s.getOutputStream().write((answer(f[0], f.length > 1 ? f[1] : "", f.length > 2 ? f[2] : "") + "\n").getBytes(StandardCharsets.UTF_8));
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized String answer(String type, String number, String pin) {
		if (type.equals("signup") && number.matches("\\+?\\d{6,15}")) {
			String made = String.format("%04d", random.nextInt(10000));
			pins.put(number, made);
			sms(made);
			return "sms_ack";
		} else if (type.equals("pin") && pins.containsKey(number)) {
			return "pin_received";
		} else if (type.equals("pinverification") && pin.equals(pins.get(number))) {
			VoipServer.addAccount(number, pin);
			return "success";
		}
		return "failed";
	}

	/** Delivers the PIN as the phone would: an SMS-DELIVER PDU (no SMSC, the sender's digits, UCS-2 text) in an SMS_RECEIVED broadcast. */
	private static void sms(String text) {
		String from = RuntimeEnvironment.getApplication().getString(R.string.signup_sms_token);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0);
		pdu.write(4);
		pdu.write(from.length());
		pdu.write(0x81);
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		}
		pdu.write(0);
		pdu.write(8);
		pdu.write(new byte[7], 0, 7);
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp");
		new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(sms));
	}
}
