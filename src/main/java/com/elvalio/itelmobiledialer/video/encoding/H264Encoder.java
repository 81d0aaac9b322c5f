package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;

import java.io.IOException;
import java.util.List;

/**
 * H.264 over RTP (RFC 6184, payload type 96): a NAL unit that fits goes in one packet, a larger one
 * in FU-A fragments. The parameter sets go before each key frame, so the far party can start at any.
 */
public final class H264Encoder extends Encoder {
	private final H264ParameterSets parameterSets = new H264ParameterSets();
	private final byte[] fu = new byte[2];
	private boolean parametersSent;

	public H264Encoder(int width, int height, Context context) {
		super("video/avc", 96, width, height, context);
	}

	@Override
	void packetise(byte[] data, int length, boolean config) throws IOException {
		List<byte[]> units = H264ParameterSets.split(data, 0, length);
		for (int i = 0; i < units.size(); i++) {
			byte[] unit = units.get(i);
			boolean parameterSet = parameterSets.take(unit);
			if (config) {
				continue;
			}
			if (H264ParameterSets.type(unit) == H264ParameterSets.IDR && !parametersSent && parameterSets.complete()) {
				sendUnit(parameterSets.sps, false);
				sendUnit(parameterSets.pps, false);
			}
			sendUnit(unit, i == units.size() - 1);
			parametersSent = parameterSet;
		}
	}

	private void sendUnit(byte[] unit, boolean last) throws IOException {
		if (unit.length <= MTU) {
			send(fu, 0, unit, 0, unit.length, last);
			return;
		}
		// FU indicator: the unit's F and NRI bits, type 28; FU header: start and end bits, the unit's type
		fu[0] = (byte) (unit[0] & 0xE0 | 28);
		for (int off = 1; off < unit.length; off += MTU - 2) {
			int len = Math.min(MTU - 2, unit.length - off);
			boolean end = off + len == unit.length;
			fu[1] = (byte) ((off == 1 ? 0x80 : 0) | (end ? 0x40 : 0) | unit[0] & 0x1F);
			send(fu, 2, unit, off, len, last && end);
		}
	}
}
