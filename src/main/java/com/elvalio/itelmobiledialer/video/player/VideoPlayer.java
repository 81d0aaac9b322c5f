package com.elvalio.itelmobiledialer.video.player;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.elvalio.itelmobiledialer.video.encoding.H264ParameterSets;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Decodes the far party's frames (H.264 NAL units with their start codes, or H.263 pictures) with
 * the device's decoder for the call screen's surface. An H.264 decoder is opened once the stream's
 * parameter sets have come. A failing decoder is given up and the subclass says what follows.
 */
public abstract class VideoPlayer {
	final int codec;
	final Context context;
	int width = 320, height = 240;
	RenderingSurface surface;
	private final H264ParameterSets parameterSets = new H264ParameterSets();
	private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	private MediaCodec decoder;
	private boolean stopped;

	VideoPlayer(int codec, Context context) {
		this.codec = codec;
		this.context = context;
	}

	public void setResolution(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setSurface(RenderingSurface surface) {
		this.surface = surface;
	}

	public synchronized void play(byte[] frame) {
		if (stopped) {
			return;
		}
		try {
			if (decoder == null) {
				MediaFormat format = MediaFormat.createVideoFormat(codec == 264 ? "video/avc" : "video/3gpp", width, height);
				if (codec == 264) {
					parameterSets.take(Arrays.copyOfRange(frame, 4, frame.length));
					if (!parameterSets.complete()) {
						return;
					}
					format.setByteBuffer("csd-0", annexB(parameterSets.sps));
					format.setByteBuffer("csd-1", annexB(parameterSets.pps));
				}
				decoder = open(format);
				decoder.start();
			}
			int i = decoder.dequeueInputBuffer(10000);
			if (i >= 0) {
				decoder.getInputBuffer(i).put(frame);
				decoder.queueInputBuffer(i, 0, frame.length, System.nanoTime() / 1000, 0);
			}
			for (int o; (o = decoder.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER;) {
				if (o >= 0) {
					render(decoder, o, info);
				}
			}
		} catch (Exception e) {
			Log.e("MobileDialer", "video decoder: ", e);
			stop();
			release();
			failed();
		}
	}

	private static ByteBuffer annexB(byte[] unit) {
		ByteBuffer b = ByteBuffer.allocate(4 + unit.length).put(new byte[] { 0, 0, 0, 1 }).put(unit);
		b.flip();
		return b;
	}

	/** A decoder configured for the format. */
	abstract MediaCodec open(MediaFormat format) throws IOException;

	/** Shows a decoded picture and gives its buffer back. */
	abstract void render(MediaCodec decoder, int index, MediaCodec.BufferInfo info);

	abstract void failed();

	public synchronized void stop() {
		stopped = true;
		try {
			if (decoder != null) {
				decoder.stop();
			}
		} catch (IllegalStateException e) {
			Log.w("MobileDialer", "video decoder: " + e);
		}
	}

	public synchronized void release() {
		if (decoder != null) {
			decoder.release();
		}
		decoder = null;
	}
}
