package standin;

import android.content.res.Resources;

import com.elvalio.itelmobiledialer.signalling.SipMessage;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the far party's phone: a small SIP user agent on its own UDP sockets, registered
 * with VoipServer. It rings (180) on an INVITE, answers BYE, INFO and MESSAGE with 200, a CANCEL
 * with 200 and 487, ACKs final answers to its INVITE; a test answers, calls, hangs up,
 * sends messages and RTP, and awaits what arrives: "INVITE", "MESSAGE", "200 INVITE", "486"...
 * It also publishes its presence and puts and gets files on the FileServer with its account.
 * With video set, its SDP offers or answers that video format too, and it sends and keeps video RTP.
 */
public final class SipUser
{
	public final String name;
	/** RTP packets that reached this phone. */
	public volatile int rtpReceived;
	/** The video format of its SDP (H264, H263-1998, H263), or null; the video RTP packets that reached it. */
	public volatile String video;
	public final List<byte[]> videoReceived = new CopyOnWriteArrayList<>();
	private final DatagramSocket socket = new DatagramSocket(), rtp = new DatagramSocket(), videoRtp = new DatagramSocket();
	private volatile InetSocketAddress remoteVideo;
	private int videoSequence;
	private final InetSocketAddress server;
	private final String host, password;
	private final LinkedBlockingQueue<SipMessage> received = new LinkedBlockingQueue<>();
	private volatile SipMessage call;
	private volatile InetSocketAddress remoteRtp;
	private int cseq;

	/** Registers; throws when the server refuses. */
	public SipUser(String name, String password) throws IOException
	{
		this.name = name;
		this.password = password;
		Resources res = RuntimeEnvironment.getApplication().getResources();
		host = res.getString(R.string.sip_server_host);
		server = new InetSocketAddress(host, res.getInteger(R.integer.sip_server_port));
		daemon(this::receiveSip);
		daemon(this::receiveRtp);
		daemon(this::receiveVideo);
		String uri = "sip:" + host;
		send(request("REGISTER", name, "r" + name));
		String challenge = await("401").header("WWW-Authenticate"), nonce = SipMessage.param(challenge, "nonce"), realm = SipMessage.param(challenge, "realm");
		send(request("REGISTER", name, "r" + name).set("Authorization", "Digest username=\"" + name + "\", realm=\"" + realm + "\", nonce=\"" + nonce
				+ "\", uri=\"" + uri + "\", response=\"" + SipMessage.digest(name, realm, password, "REGISTER", uri, nonce) + "\""));
		SipMessage answer = await("");
		if (answer.status() != 200)
			throw new IOException(name + " not registered: " + answer.start[2]);
	}

	/** Waits up to 5 s for a request of this method or a response starting with this code, dropping what comes before it. */
	public SipMessage await(String what)
	{
		try
		{
			for (SipMessage m; (m = received.poll(5, TimeUnit.SECONDS)) != null;)
				if ((m.isResponse() ? m.status() + " " + m.method() : m.start[0]).startsWith(what))
					return m;
		}
		catch (InterruptedException e)
		{
		}
		throw new AssertionError(name + " got no " + what);
	}

	public void call(String number) throws IOException
	{
		call = sdp(request("INVITE", number, Long.toHexString(System.nanoTime())));
		send(call);
	}

	public void answer() throws IOException
	{
		send(sdp(call.response(200, "OK")));
	}

	public void cancel() throws IOException
	{
		SipMessage cancel = request("CANCEL", call.toUser(), call.header("Call-ID"));
		send(cancel.set("CSeq", call.header("CSeq").replace("INVITE", "CANCEL")));
	}

	public void bye() throws IOException
	{
		send(request("BYE", name.equals(call.fromUser()) ? call.toUser() : call.fromUser(), call.header("Call-ID")));
	}

	public void message(String to, String contentType, String text) throws IOException
	{
		SipMessage m = request("MESSAGE", to, Long.toHexString(System.nanoTime())).set("Content-Type", contentType);
		m.body = text;
		send(m);
	}

	/** Publishes this user's presence, as the app does: its state (available, busy, away, closed) and note. */
	public void publish(String state, String note) throws IOException
	{
		SipMessage m = request("PUBLISH", name, Long.toHexString(System.nanoTime())).set("Content-Type", "application/x-presence");
		m.body = state + "\n" + note;
		send(m);
	}

	/** Puts a file on the file server under this user, as the app does before sending it; returns its address. */
	public String upload(String fileName, byte[] data) throws IOException
	{
		String url = RuntimeEnvironment.getApplication().getString(R.string.profile_picture_base_url) + name + "/" + fileName;
		HttpURLConnection c = http(url);
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.getOutputStream().write(data);
		if (c.getResponseCode() != 201)
			throw new IOException(url + ": " + c.getResponseCode());
		return url;
	}

	/** Gets a file from the file server with this user's credentials. */
	public byte[] download(String url) throws IOException
	{
		return http(url).getInputStream().readAllBytes();
	}

	private HttpURLConnection http(String url) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((name + ":" + password).getBytes(StandardCharsets.UTF_8)));
		return c;
	}

	/** Sends RTP packets with these sequence numbers to the media address of the call's SDP. */
	public void sendRtp(int... sequence) throws IOException
	{
		for (int seq : sequence)
		{
			byte[] packet = new byte[172];
			packet[0] = (byte) 0x80;
			packet[2] = (byte) (seq >> 8);
			packet[3] = (byte) seq;
			rtp.send(new DatagramPacket(packet, packet.length, remoteRtp));
		}
	}

	/** Sends each payload as a video RTP packet to the call's SDP video address; the last one ends its frame. */
	public void sendVideo(byte[]... payloads) throws IOException
	{
		for (int i = 0; i < payloads.length; i++)
		{
			byte[] packet = Arrays.copyOf(new byte[] { (byte) 0x80, (byte) (i == payloads.length - 1 ? 0xE0 : 0x60), (byte) (videoSequence >> 8), (byte) videoSequence++ }, 12 + payloads[i].length);
			System.arraycopy(payloads[i], 0, packet, 12, payloads[i].length);
			videoRtp.send(new DatagramPacket(packet, packet.length, remoteVideo));
		}
	}

	private void receiveSip()
	{
		byte[] buffer = new byte[65536];
		while (true)
		{
			try
			{
				DatagramPacket p = new DatagramPacket(buffer, buffer.length);
				socket.receive(p);
				SipMessage m = SipMessage.parse(buffer, p.getLength());
				if (m == null)
					continue;
				String method = m.isResponse() ? null : m.start[0];
				if ("INVITE".equals(method))
				{
					call = m;
					remoteRtp = media(m.body, "audio");
					remoteVideo = media(m.body, "video");
					send(m.response(180, "Ringing"));
				}
				else if (method != null && !method.equals("ACK"))
					send(m.response(200, "OK"));
				if ("CANCEL".equals(method))
					send(call.response(487, "Request Terminated"));
				if (method == null && m.method().equals("INVITE") && m.status() >= 200)
				{
					send(request("ACK", m.toUser(), m.header("Call-ID")));
					if (m.status() == 200)
					{
						remoteRtp = media(m.body, "audio");
						remoteVideo = media(m.body, "video");
					}
				}
				received.add(m);
			}
			catch (IOException e)
			{
				return;
			}
		}
	}

	private void receiveRtp()
	{
		byte[] buffer = new byte[2048];
		while (true)
		{
			try
			{
				rtp.receive(new DatagramPacket(buffer, buffer.length));
				rtpReceived++;
			}
			catch (IOException e)
			{
				return;
			}
		}
	}

	private void receiveVideo()
	{
		byte[] buffer = new byte[2048];
		while (true)
		{
			try
			{
				DatagramPacket p = new DatagramPacket(buffer, buffer.length);
				videoRtp.receive(p);
				videoReceived.add(Arrays.copyOf(buffer, p.getLength()));
			}
			catch (IOException e)
			{
				return;
			}
		}
	}

	private SipMessage request(String method, String to, String callId)
	{
		return new SipMessage(method + " sip:" + (method.equals("REGISTER") ? "" : to + "@") + host + " SIP/2.0")
				.set("Via", "SIP/2.0/UDP 127.0.0.1:" + socket.getLocalPort() + ";branch=z9hG4bK" + System.nanoTime())
				.set("From", "<sip:" + name + "@" + host + ">;tag=" + name).set("To", "<sip:" + to + "@" + host + ">")
				.set("Call-ID", callId).set("CSeq", ++cseq + " " + method).set("Contact", "<sip:" + name + "@127.0.0.1:" + socket.getLocalPort() + ">");
	}

	private SipMessage sdp(SipMessage m)
	{
		m.set("Content-Type", "application/sdp").body = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio " + rtp.getLocalPort() + " RTP/AVP 0\r\n"
				+ (video == null ? "" : "m=video " + videoRtp.getLocalPort() + " RTP/AVP 96\r\na=rtpmap:96 " + video + "/90000\r\n");
		return m;
	}

	private static InetSocketAddress media(String sdp, String kind)
	{
		Matcher m = Pattern.compile("c=IN IP4 (\\S+)[\\s\\S]*m=" + kind + " (\\d+)").matcher(sdp);
		return m.find() ? new InetSocketAddress(m.group(1), Integer.parseInt(m.group(2))) : null;
	}

	private void send(SipMessage m) throws IOException
	{
		byte[] data = m.bytes();
		socket.send(new DatagramPacket(data, data.length, server));
	}

	private static void daemon(Runnable r)
	{
		Thread t = new Thread(r, "sip-user");
		t.setDaemon(true);
		t.start();
	}
}
