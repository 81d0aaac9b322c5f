package com.elvalio.itelmobiledialer.video.player;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

import java.io.IOException;

/** The device's decoder draws straight on the surface; if it fails, the call screen opens the alternate player. */
public final class StandardVideoPlayer extends VideoPlayer {

	public StandardVideoPlayer(int codec, Context context) {
		super(codec, context);
	}

	@Override
	MediaCodec open(MediaFormat format) throws IOException {
		MediaCodec decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
		decoder.configure(format, surface.getSurface(), null, 0);
		return decoder;
	}

	@Override
	void render(MediaCodec decoder, int index, MediaCodec.BufferInfo info) {
		decoder.releaseOutputBuffer(index, true);
	}

	@Override
	void failed() {
		VideoCallFrameActivity.openFfmpegDecoder(context);
	}
}
