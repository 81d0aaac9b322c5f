package com.elvalio.itelmobiledialer.video.stream;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

/**
 * Plain H.263 over RTP (RFC 2190): modes A, B and C put 4, 8 or 12 header bytes before the
 * picture's bits; a packet may begin inside the last byte of the one before.
 */
public final class H263StreamController extends StreamController {

	public H263StreamController(VideoPlayer player) {
		super(player);
	}

	@Override
	void depacketise(byte[] data, int off, int len, boolean marker) {
		// F, P, SBIT(3): bits of the first byte that belong to the packet before
		int skip = (data[off] & 0x80) == 0 ? 4 : (data[off] & 0x40) == 0 ? 8 : 12, sbit = data[off] >> 3 & 7;
		off += skip;
		len -= skip;
		if (sbit != 0 && size > 0 && len > 0) {
			frame[size - 1] = (byte) (frame[size - 1] & 0xFF << 8 - sbit | data[off] & 0xFF >> sbit);
			off++;
			len--;
		}
		if (len > 0) {
			write(data, off, len);
		}
		if (marker) {
			flush();
		}
	}
}
