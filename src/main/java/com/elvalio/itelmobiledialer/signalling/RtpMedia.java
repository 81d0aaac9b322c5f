/*
 * Runs one call's audio RTP on its own UDP socket and opens a second socket for video in
 * StreamController. offer() builds the SDP from the host and both local ports; start() takes the
 * far party's address and ports from its SDP, starts the daemon run() loop and picks the video
 * codec name; stop() ends the loop and closes both sockets. run() sends a frame whenever its 20 ms
 * slot is due and otherwise receives, with a timeout that ends at the next slot.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.util.Log;

import com.elvalio.itelmobiledialer.media.PacketLossStats;
import com.elvalio.itelmobiledialer.video.stream.StreamController;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The call's voice over RTP/UDP: a PCMU frame every 20 ms to the far party (silence stands in for
 * the microphone), and the far party's packets counted into PacketLossStats for the link rating.
 * Video is offered too (H.264, H.263+, H.263); the video call screen sends and receives it on
 * StreamController's socket.
 */
final class RtpMedia implements Runnable
{
	final DatagramSocket socket;
	private final String host;
	private InetSocketAddress remote;
	/**
	 * volatile, because stop() runs on a thread other than the loop that reads it.
	 */
	private volatile boolean running = true;

	RtpMedia(String host) throws SocketException
	{
		this.host = host;
		socket = new DatagramSocket();
		// Every RtpMedia opens a fresh video socket and stores it statically for the video screen;
		// offer() advertises its port.
		StreamController.socket = new DatagramSocket();
	}

	/** The SDP that tells the far party where to send its RTP. */
	String offer()
	{
		// Audio uses static payload type 0 (PCMU at 8000 Hz); video lists dynamic types 96 and 97
		// before static 34, in that order of preference.
		return "v=0\r\no=- 0 0 IN IP4 " + host + "\r\ns=-\r\nc=IN IP4 " + host + "\r\nt=0 0\r\nm=audio "
				+ socket.getLocalPort() + " RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\nm=video " + StreamController.socket.getLocalPort()
				+ " RTP/AVP 96 97 34\r\na=rtpmap:96 H264/90000\r\na=rtpmap:97 H263-1998/90000\r\na=rtpmap:34 H263/90000\r\n";
	}

	/** Starts sending to the address in the far party's SDP and counting what it sends; returns the video call screen's codec_type for the first video format the SDP lists, or null without video. */
	String start(String sdp)
	{
		// Without both a c= line and an m=audio port, remote stays null, and the loop runs without
		// sending while it still counts received packets.
		Matcher c = Pattern.compile("c=IN IP4 (\\S+)").matcher(sdp), m = Pattern.compile("m=audio (\\d+)").matcher(sdp);
		if (c.find() && m.find())
			remote = new InetSocketAddress(c.group(1), Integer.parseInt(m.group(1)));
		Thread thread = new Thread(this, "rtp");
		thread.setDaemon(true);
		thread.start();
		// Port 0, a refused video stream, doesn't match [1-9]\d*, so refused video gives null.
		Matcher v = Pattern.compile("m=video ([1-9]\\d*) RTP/AVP (\\d+)").matcher(sdp);
		// find(0) resets the matcher and finds the first c= line again, since the earlier find()
		// left it past that line.
		if (!c.find(0) || !v.find())
			return null;
		StreamController.remote = new InetSocketAddress(c.group(1), Integer.parseInt(v.group(1)));
		// H264 is 264, H263-1998 2631998, H263 (or the static type 34) 263
		Matcher format = Pattern.compile("a=rtpmap:" + v.group(2) + " H26([34])(-1998)?/").matcher(sdp);
		// Any rtpmap for the listed type decides the name, so a type 34 with an H263 rtpmap also
		// gives "263".
		if (format.find())
			return "26" + format.group(1) + (format.group(2) == null ? "" : "1998");
		// With no matching rtpmap, only static type 34 is known and gives "263"; any other type
		// gives null, a voice-only call.
		return v.group(2).equals("34") ? "263" : null;
	}

	void stop()
	{
		// running is cleared before the close, so the exception receive() then throws ends the
		// loop without logging.
		running = false;
		socket.close();
		StreamController.socket.close();
	}

	@Override
	public void run()
	{
		// 172 bytes are a 12-byte RTP header plus 160 PCMU bytes, 20 ms at 8000 samples/s; the
		// payload is filled once, and only header bytes 2 to 7 change per packet.
		byte[] out = new byte[172], in = new byte[2048];
		Arrays.fill(out, 12, out.length, (byte) 0xFF);
		// 0x80 sets RTP version 2 with no padding, extension or CSRCs; byte 1 stays 0, which is
		// payload type 0 as offered.
		out[0] = (byte) 0x80;
		int seq = 0, expected = -1;
		// next is when the next frame is due; adding 20 each time instead of restarting from now
		// keeps the rate at 50 packets a second even when one send is late.
		long next = System.currentTimeMillis();
		while (running)
		{
			try
			{
				long now = System.currentTimeMillis();
				if (now >= next)
				{
					// The timestamp advances 160 per packet, so seq 3 gives 480; seq goes
					// big-endian into bytes 2 and 3, which keeps only its low 16 bits, and the
					// timestamp fills bytes 4 to 7.
					int timestamp = seq * 160;
					out[2] = (byte) (seq >> 8);
					out[3] = (byte) seq++;
					for (int i = 0; i < 4; i++)
						out[4 + i] = (byte) (timestamp >> (24 - 8 * i));
					if (remote != null)
						socket.send(new DatagramPacket(out, out.length, remote));
					next += 20;
					// continue re-reads the clock, so a loop that has fallen behind sends its
					// overdue frames back to back before it receives again.
					continue;
				}
				// The timeout is next minus now, at least 1 ms because now < next here, so
				// receive() wakes in time for the next frame; a 0 would wait forever.
				socket.setSoTimeout((int) (next - now));
				DatagramPacket p = new DatagramPacket(in, in.length);
				socket.receive(p);
				// A datagram shorter than the 12-byte header, or whose top two bits don't say
				// version 2, is ignored and not counted.
				if (p.getLength() < 12 || (in[0] & 0xC0) != 0x80)
					continue;
				// s is the big-endian sequence number from bytes 2 and 3.
				int s = (in[2] & 0xFF) << 8 | in[3] & 0xFF;
				// a gap in the 16-bit sequence counts as missing; a late or repeated packet does not
				int gap = expected < 0 ? 0 : (s - expected) & 0xFFFF;
				// With expected 100, s 103 gives gap 3, three missing; s 98 gives (-2) & 0xFFFF =
				// 65534, a late packet, so expected stays. Across the wrap, expected 65535 and s 1
				// give gap 2.
				if (gap < 0x8000)
				{
					PacketLossStats.packetsMissing(gap);
					expected = (s + 1) & 0xFFFF;
				}
				// Every valid packet is counted as received, late and repeated ones included.
				PacketLossStats.packetReceived();
			}
			catch (SocketTimeoutException e)
			{
			}
			catch (IOException e)
			{
				// A close from stop() is expected and not logged; any other socket error is
				// logged. Either way the thread ends.
				if (running)
					Log.e("MobileDialer", "RTP: ", e);
				return;
			}
		}
	}
}
