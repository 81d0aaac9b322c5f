/*
 * Single SIP user agent for the app. The constructor reads feature flags and the server address
 * from resources, opens sipSocket, finds the local address used toward the server and starts the
 * daemon receive loop in run(). The public methods build messages with request() and queue them on
 * one sender thread, so datagrams leave in call order. onRequest and onResponse take the same
 * instance lock as those methods, which keeps callState, invite and media consistent. Every
 * outcome reaches the listener through event(), posted to the main thread.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The dialer's SIP user agent over UDP (sipSocket), talking to the VoIP server from settings.xml:
 * it registers the account (digest), runs one call at a time (INVITE, ACK, CANCEL, BYE, INFO for
 * DTMF) and sends requests outside calls (OPTIONS for the rate, MESSAGE). What happens is told to
 * the listener on the main thread.
 */
public final class SIPProvider implements Runnable, ThreadFactory
{
	/** Told each event: registered, unregistered, incoming, ringing, connected, failed, ended; a request method for an incoming request or a response outside calls. */
	public interface Listener
	{
		/**
		 * number is the far party's user; message is the SIP message behind the event, and it is
		 * null for connected and for ended.
		 */
		void onSipEvent(String event, String number, SipMessage message);
	}

	/**
	 * Static, and replaced whenever the constructor runs; its local port goes into Via and
	 * Contact.
	 */
	public static DatagramSocket sipSocket;
	/**
	 * volatile: register() and onResponse write it, and other threads may read it without the
	 * lock.
	 */
	public static volatile boolean registered;
	/**
	 * READY moves to CALLING (invite) or RINGING (incoming INVITE), then to CONNECTED, and back to
	 * READY only through end(); volatile so screens read it without the lock.
	 */
	public static volatile int callState = CallState.READY;
	private static SIPProvider instance;

	public final boolean VOIP, CALLTHROUGH, IM, FILE_TRANSFER;
	public final String profilePictureBaseUrl;
	public volatile Listener listener;
	/** The connected call's video format (the video call screen's codec_type), or null for a voice call. */
	public volatile String videoCodec;

	private final InetSocketAddress server;
	private final String host, localHost;
	/**
	 * One sending thread keeps datagrams in the order send() was called; newThread makes it a
	 * daemon named "sip".
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor(this);
	/**
	 * Handler on the main looper; event() posts every listener call through it.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());
	private final SecureRandom random = new SecureRandom();
	private String user, password;
	/**
	 * Shared by all requests and incremented in request(), so each new request gets the next
	 * number; CANCEL instead copies the number of the INVITE it cancels.
	 */
	private int cseq;
	/** The call's INVITE (sent or received) and its media. */
	private SipMessage invite;
	/**
	 * The current call's RTP; created by invite() or accept(), stopped and cleared by end().
	 */
	private RtpMedia media;

	private SIPProvider(Resources res) throws IOException
	{
		VOIP = res.getBoolean(R.bool.feature_voip);
		CALLTHROUGH = res.getBoolean(R.bool.feature_callthrough);
		IM = res.getBoolean(R.bool.feature_im);
		FILE_TRANSFER = res.getBoolean(R.bool.feature_file_transfer);
		profilePictureBaseUrl = res.getString(R.string.profile_picture_base_url);
		host = res.getString(R.string.sip_server_host);
		server = new InetSocketAddress(host, res.getInteger(R.integer.sip_server_port));
		// Left unconnected; every send() passes server as the destination.
		sipSocket = new DatagramSocket();
		// the address the server sees us at goes into Via, Contact and SDP
		DatagramSocket probe = new DatagramSocket();
		// Connecting a UDP socket sends nothing; it only makes the system choose a route, whose
		// local address is read next.
		probe.connect(server);
		localHost = probe.getLocalAddress().getHostAddress();
		probe.close();
		// The receive loop starts as soon as the provider exists, before register() is called.
		newThread(this).start();
	}

	/** Made by the dialer screen with the app's settings; null before it. */
	public static SIPProvider getInstance()
	{
		return instance;
	}

	public static synchronized SIPProvider getInstance(Context context)
	{
		if (instance == null)
		{
			try
			{
				// The application context's resources, so the singleton keeps no activity.
				instance = new SIPProvider(context.getApplicationContext().getResources());
			}
			catch (IOException e)
			{
				// A socket that can't open becomes an unchecked exception, so this method never
				// returns null.
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	/** The provider the call screens hang up through. */
	public static SIPProvider getOutgoingSelf()
	{
		return instance;
	}

	public synchronized void register(String user, String password)
	{
		this.user = user;
		this.password = password;
		// Cleared first; only a final REGISTER response in onResponse sets it again.
		registered = false;
		// Sent without credentials; onResponse answers the server's 401 once, with a digest, on
		// the same Call-ID.
		send(request("REGISTER", "sip:" + host, user, newCallId()).set("Expires", "3600"));
	}

	/** Calls a number; false when not registered or a call is on. */
	public synchronized boolean invite(String number)
	{
		if (!registered || callState != CallState.READY)
			return false;
		// Media is made first because offer() needs its local ports.
		media = newMedia();
		invite = request("INVITE", "sip:" + number + "@" + host, number, newCallId()).set("Content-Type", "application/sdp");
		invite.body = media.offer();
		// Set before the lock is released, so onResponse accepts this INVITE's answers.
		callState = CallState.CALLING;
		send(invite);
		return true;
	}

	/** Answers the ringing incoming call. */
	public synchronized void accept()
	{
		if (callState != CallState.RINGING)
			return;
		media = newMedia();
		// The 200 answers the stored INVITE, adding our Contact and our SDP answer.
		SipMessage ok = invite.response(200, "OK").set("Contact", contact()).set("Content-Type", "application/sdp");
		ok.body = media.offer();
		send(ok);
		// The far party's offer is in the INVITE body, so media starts sending at once; the
		// caller's ACK is ignored in onRequest.
		connect(invite.body, invite.fromUser());
	}

	/** Ends the call whatever its state: declines a ringing one, cancels an unanswered one, hangs up a connected one. */
	public synchronized void reject()
	{
		if (callState == CallState.RINGING)
		{
			// 603 is the final answer to the ringing INVITE; end() then returns callState to
			// READY.
			send(invite.response(603, "Decline"));
			end("ended", invite.fromUser());
		}
		else if (callState == CallState.CALLING)
		{
			// CANCEL copies Via, From, To and Call-ID from the INVITE and keeps its CSeq number
			// with the method changed, e.g. "5 INVITE" becomes "5 CANCEL", so it matches that
			// transaction.
			SipMessage cancel = new SipMessage("CANCEL " + invite.start[1] + " SIP/2.0");
			for (String name : new String[] { "Via", "From", "To", "Call-ID" })
				cancel.set(name, invite.header(name));
			send(cancel.set("CSeq", invite.header("CSeq").replace("INVITE", "CANCEL")));
			// If the far side answers anyway, its 200 arrives with no call stored, and onResponse
			// hangs up with BYE.
			end("ended", invite.toUser());
		}
		else if (callState == CallState.CONNECTED)
		{
			// BYE gets a new CSeq and is addressed to the far party; end() stops media at once,
			// without waiting for the 200.
			send(inDialog("BYE"));
			end("ended", remote());
		}
	}

	public synchronized void sendDtmf(String digit)
	{
		if (callState != CallState.CONNECTED)
			return;
		SipMessage info = inDialog("INFO").set("Content-Type", "application/dtmf-relay");
		// For digit 5 the body is "Signal=5" and "Duration=160" on CRLF-ended lines.
		info.body = "Signal=" + digit + "\r\nDuration=160\r\n";
		send(info);
	}

	/** A request outside calls (OPTIONS asks the server for a number's rate, MESSAGE carries a message); its answer comes as an event named after the method. Returns its Call-ID. */
	public synchronized String sendRequest(String method, String number, String contentType, String body)
	{
		// Each request gets a fresh Call-ID, returned so the caller can match it against the
		// Call-ID of the later event's message.
		String callId = newCallId();
		SipMessage m = request(method, "sip:" + number + "@" + host, number, callId);
		if (contentType != null)
			m.set("Content-Type", contentType).body = body;
		send(m);
		return callId;
	}

	@Override
	public void run()
	{
		// 64 KiB exceeds the largest UDP payload, so no datagram is cut short.
		byte[] buffer = new byte[65536];
		while (true)
		{
			try
			{
				DatagramPacket p = new DatagramPacket(buffer, buffer.length);
				sipSocket.receive(p);
				// Only the received length is parsed, since the reused buffer still holds bytes
				// from older datagrams.
				SipMessage m = SipMessage.parse(p.getData(), p.getLength());
				if (m == null)
					Log.w("MobileDialer", "not SIP: " + p.getSocketAddress());
				else if (m.isResponse())
					onResponse(m, m.status());
				else
					onRequest(m, m.start[0]);
			}
			catch (Exception e)
			{
				// Any failure, including an exception from parsing or a handler, is logged and the
				// loop goes on; nothing ends this thread.
				Log.e("MobileDialer", "SIP: ", e);
			}
		}
	}

	private synchronized void onRequest(SipMessage m, String method)
	{
		// A request belongs to the current call when its Call-ID matches; no tags are compared.
		boolean inCall = invite != null && invite.header("Call-ID").equals(m.header("Call-ID"));
		switch (method)
		{
			case "INVITE":
				// One call at a time: an INVITE while calling, ringing or connected gets 486.
				if (callState != CallState.READY)
				{
					send(m.response(486, "Busy Here"));
					return;
				}
				invite = m;
				callState = CallState.RINGING;
				// 180 holds the caller in ringing until accept() or reject() sends the final
				// answer.
				send(m.response(180, "Ringing"));
				event("incoming", m.fromUser(), m);
				return;
			case "ACK":
				// An ACK is never answered.
				return;
			case "CANCEL":
				// 200 answers the CANCEL itself; 481 goes back when its Call-ID isn't the current
				// call.
				send(m.response(inCall ? 200 : 481, inCall ? "OK" : "Call Does Not Exist"));
				if (inCall && callState == CallState.RINGING)
				{
					// The cancelled INVITE still needs its own final response, 487.
					send(invite.response(487, "Request Terminated"));
					end("ended", m.fromUser());
				}
				return;
			case "BYE":
				send(m.response(inCall ? 200 : 481, inCall ? "OK" : "Call Does Not Exist"));
				if (inCall)
					end("ended", m.fromUser());
				return;
			case "INFO":
				send(m.response(inCall ? 200 : 481, inCall ? "OK" : "Call Does Not Exist"));
				return;
			// instant messages and presence: the listener gets them by method name
			case "MESSAGE":
			case "NOTIFY":
				send(m.response(200, "OK"));
				event(method, m.fromUser(), m);
				return;
			default:
				// Any other method gets 501.
				send(m.response(501, "Not Implemented"));
		}
	}

	private synchronized void onResponse(SipMessage m, int code)
	{
		// Responses are routed by the method they answer.
		String method = m.method();
		boolean ours = invite != null && invite.header("Call-ID").equals(m.header("Call-ID"));
		if (method.equals("REGISTER"))
		{
			// Only one digest attempt: password is nulled after it, so a second 401 falls to the
			// branch below and reports unregistered.
			if (code == 401 && password != null)
			{
				// realm and nonce come from WWW-Authenticate; uri must be the same string in the
				// header and in the digest.
				String realm = SipMessage.param(m.header("WWW-Authenticate"), "realm"), nonce = SipMessage.param(m.header("WWW-Authenticate"), "nonce"), uri = "sip:" + host;
				send(request("REGISTER", uri, user, m.header("Call-ID")).set("Expires", "3600").set("Authorization", "Digest username=\"" + user + "\", realm=\"" + realm + "\", nonce=\"" + nonce
						+ "\", uri=\"" + uri + "\", response=\"" + SipMessage.digest(user, realm, password, "REGISTER", uri, nonce) + "\""));
				password = null;
			}
			else if (code >= 200)
			{
				// Only 200 counts as registered; any other final code, such as 403, gives
				// unregistered, and 1xx responses are ignored.
				registered = code == 200;
				event(registered ? "registered" : "unregistered", user, m);
			}
		}
		else if (method.equals("INVITE"))
		{
			// Every final INVITE response is ACKed, failures included.
			if (code >= 200)
				send(inDialogFor(m, "ACK"));
			// answered after we cancelled: hang up at once
			if (code == 200 && !ours)
				send(inDialogFor(m, "BYE"));
			// Responses on another Call-ID, or after the call has left CALLING, change nothing
			// more.
			if (!ours || callState != CallState.CALLING)
				return;
			if (code == 180 || code == 183)
				event("ringing", m.toUser(), m);
			else if (code == 200)
				connect(m.body, m.toUser());
			else if (code >= 300)
				end("failed", m.toUser(), m);
		}
		else if (!method.matches("BYE|CANCEL|INFO|ACK") && code >= 200)
			event(method, m.toUser(), m);
	}

	private void connect(String sdp, String number)
	{
		callState = CallState.CONNECTED;
		// Called with the lock held, from accept() or onResponse; videoCodec is set before the
		// connected event is posted, so the listener can read it.
		videoCodec = media.start(sdp);
		event("connected", number, null);
	}

	private void end(String event, String number)
	{
		end(event, number, null);
	}

	private void end(String event, String number, SipMessage m)
	{
		// State and invite are cleared, media is stopped, then the event is posted; a call that
		// never had media, such as a declined incoming one, skips stop().
		callState = CallState.READY;
		invite = null;
		if (media != null)
			media.stop();
		media = null;
		event(event, number, m);
	}

	private void event(String event, String number, SipMessage m)
	{
		// Posted instead of called, so listener code runs on the main thread and outside this
		// object's lock.
		main.post(new SipEventTask(this, event, number, m));
	}

	private String remote()
	{
		// The far party is whichever of From and To isn't our user, so this works for calls in
		// either direction.
		return user.equals(invite.fromUser()) ? invite.toUser() : invite.fromUser();
	}

	private SipMessage inDialog(String method)
	{
		return inDialogFor(invite, method);
	}

	private SipMessage inDialogFor(SipMessage m, String method)
	{
		String to = user.equals(m.fromUser()) ? m.toUser() : m.fromUser();
		// Only the Call-ID carries over from m; CSeq and the Via branch are new.
		return request(method, "sip:" + to + "@" + host, to, m.header("Call-ID"));
	}

	private SipMessage request(String method, String uri, String to, String callId)
	{
		// From's tag is the hex of user.hashCode(), the same on every request for this user; Via's
		// branch is random per request.
		return new SipMessage(method + " " + uri + " SIP/2.0")
				.set("Via", "SIP/2.0/UDP " + localHost + ":" + sipSocket.getLocalPort() + ";branch=z9hG4bK" + Long.toHexString(random.nextLong()))
				.set("From", "<sip:" + user + "@" + host + ">;tag=" + Integer.toHexString(user.hashCode()))
				.set("To", "<sip:" + to + "@" + host + ">").set("Call-ID", callId).set("CSeq", ++cseq + " " + method)
				.set("Contact", contact()).set("Max-Forwards", "70");
	}

	private String contact()
	{
		return "<sip:" + user + "@" + localHost + ":" + sipSocket.getLocalPort() + ">";
	}

	private String newCallId()
	{
		// A random 64-bit value in hex, then '@' and the local address.
		return Long.toHexString(random.nextLong()) + "@" + localHost;
	}

	private RtpMedia newMedia()
	{
		try
		{
			return new RtpMedia(localHost);
		}
		catch (IOException e)
		{
			// Thrown from invite() or accept() before callState or the answer changes.
			throw new IllegalStateException(e);
		}
	}

	void send(SipMessage m)
	{
		// The bytes are taken now, on the calling thread; SipSendTask then sends them to server on
		// the sender thread.
		sender.execute(new SipSendTask(m.bytes(), server));
	}

	@Override
	public Thread newThread(Runnable r)
	{
		// Used for both the receive loop and the sender executor; as daemons, neither keeps the
		// process alive.
		Thread t = new Thread(r, "sip");
		t.setDaemon(true);
		return t;
	}
}
