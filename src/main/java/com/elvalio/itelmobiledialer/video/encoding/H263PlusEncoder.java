package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;

import java.io.IOException;

/**
 * H.263+ (H.263-1998) over RTP (RFC 4629, payload type 97): each packet starts with a two-byte
 * header; the first of a picture sets P and leaves out its start code's two zero bytes.
 */
public final class H263PlusEncoder extends Encoder {
	private final byte[] head = new byte[2];

	public H263PlusEncoder(int width, int height, Context context) {
		super("video/3gpp", 97, width, height, context);
	}

	@Override
	void packetise(byte[] data, int length, boolean config) throws IOException {
		int off = length > 2 && data[0] == 0 && data[1] == 0 ? 2 : 0;
		head[0] = (byte) (off == 2 ? 0x04 : 0);
		while (off < length) {
			int len = Math.min(MTU - 2, length - off);
			send(head, 2, data, off, len, off + len == length);
			off += len;
			head[0] = 0;
		}
	}
}
