package com.elvalio.itelmobiledialer.video.stream;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

/**
 * H.263+ over RTP (RFC 4629): each packet's two-byte header goes, with the optional VRC byte and
 * extra picture header after it; P puts back the start code's two zero bytes.
 */
public final class H263PlusStreamController extends StreamController {
	private static final byte[] ZEROS = new byte[2];

	public H263PlusStreamController(VideoPlayer player) {
		super(player);
	}

	@Override
	void depacketise(byte[] data, int off, int len, boolean marker) {
		// RR RR R P V PLEN(6) PEBIT(3)
		int skip = 2 + ((data[off] & 0x02) >> 1) + ((data[off] & 0x01) << 5 | (data[off + 1] & 0xF8) >> 3);
		if ((data[off] & 0x04) != 0) {
			write(ZEROS, 0, 2);
		}
		if (skip < len) {
			write(data, off + skip, len - skip);
		}
		if (marker) {
			flush();
		}
	}
}
