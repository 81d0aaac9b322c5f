package com.elvalio.itelmobiledialer.video.stream;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

/**
 * H.264 over RTP (RFC 6184): single NAL units, STAP-A aggregates and FU-A fragments back into NAL
 * units, each handed on with a start code before it.
 */
public final class H264StreamController extends StreamController {
	private static final byte[] START = { 0, 0, 0, 1 };

	public H264StreamController(VideoPlayer player) {
		super(player);
	}

	@Override
	void depacketise(byte[] data, int off, int len, boolean marker) {
		int type = data[off] & 0x1F;
		if (type == 28 && len > 2) {
			int header = data[off + 1];
			if ((header & 0x80) != 0) {
				// the unit's own header: F and NRI from the indicator, the type from the FU header
				size = 0;
				lost = false;
				write(START, 0, 4);
				write(data, off, 1);
				frame[4] = (byte) (data[off] & 0xE0 | header & 0x1F);
			} else if (size == 0) {
				return;
			}
			write(data, off + 2, len - 2);
			if ((header & 0x40) != 0) {
				flush();
			}
		} else if (type == 24) {
			// each unit with its 16-bit size before it
			for (int i = off + 1; i + 2 < off + len;) {
				int unitLength = (data[i] & 0xFF) << 8 | data[i + 1] & 0xFF;
				unit(data, i + 2, Math.min(unitLength, off + len - i - 2));
				i += 2 + unitLength;
			}
		} else {
			unit(data, off, len);
		}
	}

	private void unit(byte[] data, int off, int len) {
		size = 0;
		lost = false;
		write(START, 0, 4);
		write(data, off, len);
		flush();
	}
}
