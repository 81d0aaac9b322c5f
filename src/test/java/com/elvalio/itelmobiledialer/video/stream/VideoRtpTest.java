/*
 * Sends video over RTP through a real loopback socket and checks what reaches the decoder. play()
 * binds one UDP socket and makes it both StreamController's static socket and its remote, so every
 * packet sent comes back to the same controller. ShadowMediaCodec supplies an encoder that always
 * emits one fixed stream, and a decoder that records its csd-0 and each input buffer into decoded.
 * Packets come either from a real encoder fed one blank frame or from rtp(), which builds them by
 * hand. awaitDecoded() polls that list, and close() tears down the shared socket after each test.
 */
package com.elvalio.itelmobiledialer.video.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.SurfaceView;

import com.elvalio.itelmobiledialer.video.encoding.Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H263PlusEncoder;
import com.elvalio.itelmobiledialer.video.encoding.H264ParameterSets;
import com.elvalio.itelmobiledialer.video.player.RenderingSurface;
import com.elvalio.itelmobiledialer.video.player.StandardVideoPlayer;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Video frames go out in RTP packets and come back whole to the decoder, over a socket sending to itself. */
@RunWith(RobolectricTestRunner.class)
public class VideoRtpTest {
	/**
	 * A 3-byte SPS (NAL type 7) and a 2-byte PPS (type 8), the same bytes the H.264 test packs
	 * into its STAP-A packet.
	 */
	static final byte[] SPS = { 0x67, 0x42, 0x1E }, PPS = { 0x68, (byte) 0xCE };
	final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Written by the decoder callbacks and read by the polling test thread, hence a copy-on-write
	 * list.
	 */
	final List<byte[]> decoded = new CopyOnWriteArrayList<>();
	StreamController controller;
	Encoder encoder;

	// The encoder gives out the stream; the decoder keeps what it is set up with (H.264's SPS) and each frame
	void play(String mime, byte[] stream, StreamController controller, Encoder encoder) throws Exception {
		StreamController.socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		StreamController.remote = (InetSocketAddress) StreamController.socket.getLocalSocketAddress();
		// The 200000-byte input buffers hold one 320x240 4:2:0 frame (115200 bytes). Each encoder
		// output is the whole given stream, which must fit in 8000 bytes.
		ShadowMediaCodec.addEncoder(mime, new CodecConfig(200000, 8000, (in, out) -> out.put(stream)));
		ShadowMediaCodec.addDecoder(mime, new CodecConfig(8000, 8000, new CodecConfig.Codec() {
			@Override
			public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
				if (format.containsKey("csd-0")) {
					// Keeps the first 7 bytes of the backing array: a 4-byte start code plus the
					// 3-byte SPS, which is what annexB(SPS) gives.
					decoded.add(Arrays.copyOf(format.getByteBuffer("csd-0").array(), 7));
				}
			}

			@Override
			public void process(ByteBuffer in, ByteBuffer out) {
				// Each queued input buffer becomes one entry, so a frame split over packets must
				// arrive reassembled in one buffer.
				decoded.add(new byte[in.remaining()]);
				in.get(decoded.get(decoded.size() - 1));
			}
		}));
		controller.player.setSurface(new RenderingSurface(new SurfaceView(app).getHolder()));
		(this.controller = controller).start();
		if ((this.encoder = encoder) != null) {
			encoder.start();
			// 320*240*3/2 = 115200 bytes is one blank frame. Its content does not matter, because
			// the shadow encoder outputs the fixed stream.
			encoder.encode(new byte[320 * 240 * 3 / 2]);
		}
	}

	@After
	public void close() {
		if (controller != null) {
			controller.stop();
			// The socket is static, so it is closed here before the next test binds a new one. The
			// parameter-set test never calls play(), so it skips this.
			StreamController.socket.close();
		}
		if (encoder != null) {
			encoder.stopEncoding();
		}
	}

	/**
	 * Waits up to 100 x 20 ms = 2 s, then demands the exact count, so extra entries fail as well
	 * as missing ones.
	 */
	void awaitDecoded(byte[]... frames) throws InterruptedException {
		for (int i = 0; i < 100 && decoded.size() < frames.length; i++) {
			Thread.sleep(20);
		}
		assertEquals(frames.length, decoded.size());
		for (int i = 0; i < frames.length; i++) {
			assertArrayEquals(frames[i], decoded.get(i));
		}
	}

	/**
	 * For example, frame(3000, 0, 0, 0x80) is 00 00 80 followed by 2997 bytes of 0x5A.
	 */
	static byte[] frame(int length, int... first) {
		byte[] b = new byte[length];
		Arrays.fill(b, (byte) 0x5A);
		for (int i = 0; i < first.length; i++) {
			b[i] = (byte) first[i];
		}
		return b;
	}

	static byte[] annexB(byte[]... units) {
		ByteBuffer b = ByteBuffer.allocate(10000);
		for (byte[] unit : units) {
			b.put(new byte[] { 0, 0, 0, 1 }).put(unit);
		}
		return Arrays.copyOf(b.array(), b.position());
	}

	@Test
	public void anH263PlusPictureComesBackWhole() throws Exception {
		byte[] picture = frame(3000, 0, 0, 0x80);
		play("video/3gpp", picture, new H263PlusStreamController(new StandardVideoPlayer(263, app)), new H263PlusEncoder(320, 240, app));
		awaitDecoded(picture);
	}

	void rtp(int sequence, boolean marker, int... payload) throws Exception {
		byte[] p = new byte[12 + payload.length];
		// This builds a 12-byte RTP header. 0x80 is version 2, and the marker is the top bit of
		// byte 1, with payload type 0. Only the low byte of the sequence number is set, and the
		// timestamp and SSRC stay zero.
		p[0] = (byte) 0x80;
		p[1] = (byte) (marker ? 0x80 : 0);
		p[3] = (byte) sequence;
		for (int i = 0; i < payload.length; i++) {
			p[12 + i] = (byte) payload[i];
		}
		StreamController.socket.send(new DatagramPacket(p, p.length, StreamController.remote));
	}

	@Test
	public void anH264UnitMissingAFragmentIsDroppedAndTheNextPlays() throws Exception {
		play("video/avc", new byte[0], new H264StreamController(new StandardVideoPlayer(264, app)), null);
		// the parameter sets in one STAP-A packet, then a key frame whose middle is lost
		rtp(1, false, 0x78, 0, 3, 0x67, 0x42, 0x1E, 0, 2, 0x68, 0xCE);
		// This is an FU-A (type 28) start fragment of an IDR unit (0x85). Sequence 3 never comes,
		// so the unit ending at 4 (0x45) has a gap and is dropped, while the single unit 0x65 at 5
		// still plays.
		rtp(2, false, 0x7C, 0x85, 1);
		rtp(4, true, 0x7C, 0x45, 3);
		rtp(5, true, 0x65, 7);
		// The SPS reaches the decoder through csd-0. The PPS and the lone IDR unit follow as
		// inputs, and nothing of the broken unit arrives.
		awaitDecoded(annexB(SPS), annexB(PPS), annexB(new byte[] { 0x65, 7 }));
	}

	@Test
	public void h263PacketsLoseTheirHeadersAndJoinInsideAByte() throws Exception {
		play("video/3gpp", new byte[0], new H263StreamController(new StandardVideoPlayer(263, app)), null);
		// mode A; then mode B starting 3 bits into the byte before
		rtp(1, false, 0, 0, 0, 0, 0, 0, 0x80, 0xE0);
		// 0x98 means F=1, P=0, SBIT=3: an 8-byte mode-B header whose data starts 3 bits in. The
		// top 3 bits of 0x15 are dropped, and its low bits 10101 join the 111 of the previous 0xE0
		// to give 0xF5.
		rtp(2, true, 0x98, 0, 0, 0, 0, 0, 0, 0, 0x15, 0x77);
		awaitDecoded(new byte[] { 0, 0, (byte) 0x80, (byte) 0xF5, 0x77 });
	}

	@Test
	public void parameterSetsAreFoundBetweenStartCodesAndFramesTurnedUpright() {
		// Seventeen bytes hold three units behind 3-, 4- and 3-byte start codes. The 4-byte code's
		// leading zero stays out of the SPS, which comes out as 67 01.
		List<byte[]> units = H264ParameterSets.split(new byte[] { 0, 0, 1, 0x67, 1, 0, 0, 0, 0, 1, 0x68, 2, 0, 0, 1, 0x65, 3 }, 0, 17);
		H264ParameterSets sets = new H264ParameterSets();
		// take() accepts the SPS and PPS and refuses the 0x65 unit. The && chain stops at the
		// first failure.
		assertEquals(true, units.size() == 3 && sets.take(units.get(0)) && sets.take(units.get(1)) && !sets.take(units.get(2)));
		assertArrayEquals(new byte[][] { { 0x67, 1 }, { 0x68, 2 } }, new byte[][] { sets.sps, sets.pps });
		byte[] out = new byte[12];
		ColorFormatAndRotationHandler.setRotation(90);
		// The chroma bytes 20, 10, 30, 40 come out as 10, 40, 20, 30: the second byte of each
		// input pair goes into the first output plane.
		ColorFormatAndRotationHandler.convert(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 20, 10, 30, 40 }, 4, 2, out, true);
		// 4x2 luma turned a quarter clockwise is 2x4; I420 puts U before V
		assertArrayEquals(new byte[] { 5, 1, 6, 2, 7, 3, 8, 4, 10, 40, 20, 30 }, out);
	}
}
