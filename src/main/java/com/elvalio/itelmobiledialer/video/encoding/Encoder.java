/*
 * Drives both sides of one MediaCodec encoder. encode() takes each camera frame, converts it to
 * the encoder's YUV layout and queues it. A daemon thread started by start() drains the output,
 * stamps it with RTP time and hands it to the subclass's packetise, which calls send for each
 * packet. start() must come before encode(), and setBaseTimestamp sets the zero of the RTP clock.
 * Any codec error stops the loop and broadcasts a kill with a message.
 */
package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.util.Log;

import com.elvalio.itelmobiledialer.util.VideoSettings;
import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;
import com.elvalio.itelmobiledialer.video.stream.StreamController;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Random;

/**
 * Encodes the camera's frames with the device's encoder and sends them to the far party as RTP
 * from the call's video socket; each codec's subclass cuts its frames into packets.
 */
public abstract class Encoder implements Runnable {
	/** The most payload one packet carries */
	static final int MTU = 1400;
	final Context context;
	private final String mime;
	/**
	 * ssrc is random for each Encoder, so each new encoder starts a new RTP source.
	 */
	private final int payloadType, width, height, ssrc = new Random().nextInt();
	/**
	 * A 12-byte RTP header followed by room for MTU bytes of payload header and data; one array is
	 * reused for every packet on the encoder thread.
	 */
	private final byte[] packet = new byte[12 + MTU];
	private MediaCodec codec;
	private byte[] frame;
	private boolean planar;
	private long baseTimestamp;
	/**
	 * Only the low 16 bits of sequence are sent, so it wraps there. timestamp is the current
	 * frame's RTP time, set by run() before packetise.
	 */
	private int sequence, timestamp;
	private volatile boolean running;

	Encoder(String mime, int payloadType, int width, int height, Context context) {
		this.mime = mime;
		this.payloadType = payloadType;
		this.width = width;
		this.height = height;
		this.context = context;
	}

	/** The time (microseconds) RTP timestamps count from. */
	public void setBaseTimestamp(long micros) {
		baseTimestamp = micros;
	}

	/** Opens the encoder for frames of ColorFormatAndRotationHandler's size, at the bitrate chosen in the settings. */
	public void start() throws IOException {
		int w = ColorFormatAndRotationHandler.frameWidth, h = ColorFormatAndRotationHandler.frameHeight;
		// The stored index chooses a name, 2 ("256 kbps") by default, and must be 0 to 3.
		String bitrate = VideoSettings.bitrateNames[context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getInt("video_bitrate", 2)];
		codec = MediaCodec.createEncoderByType(mime);
		try {
			// semi-planar unless the encoder takes planar only
			for (int format : codec.getCodecInfo().getCapabilitiesForType(mime).colorFormats) {
				// The first of the two YUV420 formats in the encoder's list decides. If neither is
				// listed, planar ends false, since the last entry is not planar, so semi-planar is
				// used.
				planar = format == CodecCapabilities.COLOR_FormatYUV420Planar;
				if (planar || format == CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
					break;
				}
			}
		} catch (RuntimeException e) {
			Log.w("MobileDialer", "encoder formats: " + e);
		}
		MediaFormat format = MediaFormat.createVideoFormat(mime, w, h);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, planar ? CodecCapabilities.COLOR_FormatYUV420Planar : CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		// For example, "256 kbps" splits to "256", giving 256000 bits per second.
		format.setInteger(MediaFormat.KEY_BIT_RATE, Integer.parseInt(bitrate.split(" ")[0]) * 1000);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
		// A key frame every 2 s, which is every 30 frames at the 15 fps requested.
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		codec.start();
		// The size of a 4:2:0 frame: a full Y plane plus two quarter-size chroma planes, so
		// 640x480 gives 460800 bytes.
		frame = new byte[w * h * 3 / 2];
		running = true;
		Thread thread = new Thread(this, "video-encoder");
		// Daemon, so the encoder thread never keeps the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	/** Takes one camera frame (NV21); dropped while the call is on hold or the encoder is busy. */
	public void encode(byte[] nv21) {
		if (!running || VideoCallFrameActivity.callOnHold) {
			return;
		}
		try {
			// Timeout 0: when no input buffer is free, the frame is skipped instead of blocking
			// the caller.
			int i = codec.dequeueInputBuffer(0);
			if (i >= 0) {
				ColorFormatAndRotationHandler.convert(nv21, width, height, frame, planar);
				codec.getInputBuffer(i).put(frame);
				// The presentation time is the queueing time in microseconds; run() subtracts
				// baseTimestamp from it.
				codec.queueInputBuffer(i, 0, frame.length, System.nanoTime() / 1000, 0);
			}
		} catch (RuntimeException e) {
			failed(e);
		}
	}

	/** A failing encoder closes the call screen, telling why. */
	private void failed(Exception e) {
		// Only the first failure logs and broadcasts; encode() and run() can both get here, and
		// later calls find running false.
		if (running) {
			running = false;
			Log.e("MobileDialer", "video encoder: ", e);
			VideoCallFrameActivity.broadcastKill(context, context.getString(R.string.video_encoder_failed));
		}
	}

	/** Sends what the encoder gives out, until stopped. */
	@Override
	public void run() {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		byte[] data = new byte[0];
		try {
			while (running) {
				// Waits up to 10 ms. Negative results, such as no output yet or a format change,
				// are skipped, and running is checked again.
				int i = codec.dequeueOutputBuffer(info, 10000);
				if (i < 0) {
					continue;
				}
				if (data.length < info.size) {
					// The buffer only ever grows, so packetise gets info.size as the length, not
					// data.length.
					data = new byte[info.size];
				}
				codec.getOutputBuffer(i).position(info.offset);
				codec.getOutputBuffer(i).get(data, 0, info.size);
				// Released before packetising, because the bytes have already been copied into
				// data.
				codec.releaseOutputBuffer(i, false);
				// RTP counts video time at 90 kHz
				timestamp = (int) ((info.presentationTimeUs - baseTimestamp) * 9 / 100);
				packetise(data, info.size, (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0);
			}
		} catch (Exception e) {
			failed(e);
		}
	}

	/** Sends one encoded frame (or, with config set, the encoder's setup data). */
	abstract void packetise(byte[] data, int length, boolean config) throws IOException;

	/** Sends one RTP packet: head's first headLength bytes, then len bytes of data; the marker ends a frame. */
	final void send(byte[] head, int headLength, byte[] data, int off, int len, boolean marker) throws IOException {
		DatagramSocket socket = StreamController.socket;
		InetSocketAddress remote = StreamController.remote;
		// none before the call's SDP, and closed once the call ended
		if (socket == null || socket.isClosed() || remote == null) {
			return;
		}
		// 0x80 marks RTP version 2 with no padding, no extension and no CSRC list.
		packet[0] = (byte) 0x80;
		// The top bit is the marker, set on a frame's last packet; the low seven bits carry the
		// payload type.
		packet[1] = (byte) (marker ? payloadType | 0x80 : payloadType);
		// The sequence number goes big-endian into bytes 2 and 3, then increases by one for the
		// next packet.
		packet[2] = (byte) (sequence >> 8);
		packet[3] = (byte) sequence++;
		// i = 0 shifts by 24, so the timestamp (bytes 4 to 7) and the ssrc (bytes 8 to 11) are
		// written highest byte first.
		for (int i = 0; i < 4; i++) {
			packet[4 + i] = (byte) (timestamp >> 24 - 8 * i);
			packet[8 + i] = (byte) (ssrc >> 24 - 8 * i);
		}
		// headLength + len must not exceed MTU, the room left after the 12-byte header in packet.
		System.arraycopy(head, 0, packet, 12, headLength);
		System.arraycopy(data, off, packet, 12 + headLength, len);
		socket.send(new DatagramPacket(packet, 12 + headLength + len, remote));
	}

	public void stopEncoding() {
		// Cleared before codec.stop(), so an exception the encoder thread gets from the stopped
		// codec finds running false and sends no kill.
		running = false;
		if (codec != null) {
			codec.stop();
		}
	}

	public void releaseEncoder() {
		// Meant for after stopEncoding; codec becomes null, so a second release does nothing.
		if (codec != null) {
			codec.release();
		}
		codec = null;
	}
}
