package com.elvalio.itelmobiledialer.video.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.io.IOException;

/**
 * For decoders that cannot draw on the surface: the pictures are decoded into memory and drawn on
 * the surface here. If this fails too, the call screen closes.
 */
public final class AlternateVideoPlayer extends VideoPlayer {

	public AlternateVideoPlayer(int codec, Context context) {
		super(codec, context);
	}

	@Override
	MediaCodec open(MediaFormat format) throws IOException {
		MediaCodec decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
		decoder.configure(format, null, null, 0);
		return decoder;
	}

	@Override
	void render(MediaCodec decoder, int index, MediaCodec.BufferInfo info) {
		MediaFormat format = decoder.getOutputFormat();
		int w = format.getInteger(MediaFormat.KEY_WIDTH), h = format.getInteger(MediaFormat.KEY_HEIGHT);
		boolean planar = !format.containsKey(MediaFormat.KEY_COLOR_FORMAT)
				|| format.getInteger(MediaFormat.KEY_COLOR_FORMAT) == CodecCapabilities.COLOR_FormatYUV420Planar;
		byte[] yuv = new byte[info.size];
		decoder.getOutputBuffer(index).position(info.offset);
		decoder.getOutputBuffer(index).get(yuv);
		decoder.releaseOutputBuffer(index, false);
		surface.draw(Bitmap.createBitmap(ColorFormatAndRotationHandler.toArgb(yuv, w, h, planar), w, h, Bitmap.Config.ARGB_8888));
	}

	@Override
	void failed() {
		VideoCallFrameActivity.broadcastKill(context, context.getString(R.string.video_decoder_failed));
	}
}
