package com.elvalio.itelmobiledialer.video.stream;

import android.util.Log;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Receives the far party's video RTP on the call's video socket, puts its codec's frames back
 * together and hands them to the player. A frame with a packet missing is dropped.
 */
public abstract class StreamController implements Runnable {
	/** The call's video socket: the dialer core opens it for the call's SDP, the encoder sends from it. */
	public static volatile DatagramSocket socket;
	/** Where the far party's SDP wants its video. */
	public static volatile InetSocketAddress remote;
	final VideoPlayer player;
	/** The frame being put together */
	byte[] frame = new byte[65536];
	int size;
	boolean lost;
	private volatile boolean running;
	private int expected = -1;

	StreamController(VideoPlayer player) {
		this.player = player;
	}

	public void start() throws SocketException {
		if (socket == null) {
			throw new SocketException("no video socket");
		}
		// wakes up now and then to see whether it was stopped
		socket.setSoTimeout(500);
		running = true;
		Thread thread = new Thread(this, "video-stream");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		running = false;
	}

	@Override
	public void run() {
		byte[] buffer = new byte[65536];
		DatagramPacket p = new DatagramPacket(buffer, buffer.length);
		DatagramSocket socket = StreamController.socket;
		while (running) {
			try {
				p.setLength(buffer.length);
				socket.receive(p);
				int len = p.getLength(), off = 12 + 4 * (buffer[0] & 0x0F);
				if (len < 12 || (buffer[0] & 0xC0) != 0x80) {
					continue;
				}
				// past the CSRCs and any header extension; padding's length is in its last byte
				if ((buffer[0] & 0x10) != 0 && off + 4 <= len) {
					off += 4 + 4 * ((buffer[off + 2] & 0xFF) << 8 | buffer[off + 3] & 0xFF);
				}
				if ((buffer[0] & 0x20) != 0) {
					len -= buffer[len - 1] & 0xFF;
				}
				int sequence = (buffer[2] & 0xFF) << 8 | buffer[3] & 0xFF;
				lost |= expected >= 0 && sequence != expected;
				expected = sequence + 1 & 0xFFFF;
				if (off < len) {
					depacketise(buffer, off, len - off, (buffer[1] & 0x80) != 0);
				}
			} catch (SocketTimeoutException e) {
			} catch (IOException e) {
				// the socket closed with the call
				Log.i("MobileDialer", "video stream: " + e);
				return;
			}
		}
	}

	/** Takes one packet's payload; the marker ends a frame. */
	abstract void depacketise(byte[] data, int off, int len, boolean marker);

	final void write(byte[] data, int off, int len) {
		if (size + len > frame.length) {
			frame = Arrays.copyOf(frame, 2 * (size + len));
		}
		System.arraycopy(data, off, frame, size, len);
		size += len;
	}

	/** Hands the frame put together to the player, unless part of it went missing, and starts the next. */
	final void flush() {
		if (!lost && size > 0) {
			player.play(Arrays.copyOf(frame, size));
		}
		size = 0;
		lost = false;
	}
}
