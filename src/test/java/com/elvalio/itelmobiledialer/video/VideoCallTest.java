/*
 * Robolectric tests that run whole video calls. start() resets the shared SIP provider and
 * broadcast manager, starts VoipServer and ContactsProvider, makes SipUser bob with H264 video,
 * logs in and builds RootActivity until SIPProvider registers, then installs a camera and a
 * ShadowMediaCodec encoder and decoder. A call is driven by dialer() broadcasts, by bob's SIP
 * steps (await, answer, call, bye), and by screen(), which takes the started
 * VideoCallFrameActivity and fires surfaceCreated on its surfaces as a device would. cameraFrame
 * feeds one preview buffer to the app's camera; the encoder's output reaches bob as RTP packets in
 * videoReceived, and what bob sends ends up in decoded.
 */
package com.elvalio.itelmobiledialer.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.video.stream.StreamController;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.ContactsProvider;
import standin.SipUser;
import standin.VoipServer;

/** Video calls from the start, Bob (a contact) the far party through the VoIP stand-in; Robolectric's camera and codecs the devices. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
	/**
	 * ME is the account logged in; BOB is the far party's account and the number the dialer calls.
	 */
	static final String ME = "60111111111", BOB = "60123456702";
	final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The decoder callback appends here while the tests poll it, so the list tolerates concurrent
	 * use.
	 */
	final List<byte[]> decoded = new CopyOnWriteArrayList<>();
	SipUser bob;

	@Before
	public void start() throws Exception {
		// the provider and the broadcast manager outlive a test
		if (SIPProvider.getInstance() != null) {
			SIPProvider.getInstance().reject();
		}
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		VoipServer.start();
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		bob = new SipUser(BOB, "secret-bob");
		// With the far party offering H264, screen() expects codec_type "264" on the started
		// screen.
		bob.video = "H264";
		app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("username", ME).putString("password", "secret-me").commit();
		Robolectric.buildActivity(RootActivity.class).setup();
		// Registration must finish before calls are placed.
		waitFor(() -> SIPProvider.registered);
		// a back camera; an encoder that gives out parameter sets and a key frame; a decoder that keeps its input
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// Only the first byte is set; the size decides how many packets the frame takes.
		byte[] keyFrame = new byte[3000];
		keyFrame[0] = 0x65;
		// Each encode writes the fixed parameter-set bytes and then the key frame into the output
		// buffer.
		ShadowMediaCodec.addEncoder("video/avc", new CodecConfig(200000, 8000, (in, out) -> out.put(new byte[] { 0, 0, 0, 1, 0x67, 0x42, 0x1E, 0, 0, 0, 1, 0x68, (byte) 0xCE, 0, 0, 1 }).put(keyFrame)));
		ShadowMediaCodec.addDecoder("video/avc", new CodecConfig(8000, 8000, (in, out) -> {
			// Each input buffer is copied whole into its own array, so a test can compare the
			// exact bytes handed to the decoder.
			decoded.add(new byte[in.remaining()]);
			in.get(decoded.get(decoded.size() - 1));
		}));
	}

	void dialer(String key, String value) {
		// The extra goes on the action the dialer listens to; idling runs the receiver before this
		// returns.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra(key, value));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The video call screen the dialer starts, its surfaces made as the device would. */
	VideoCallFrameActivity screen(String direction) throws Exception {
		Intent[] started = { null };
		// Each poll pops one started intent, skipping any that isn't a VideoCallFrameActivity.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& started[0].getComponent().getClassName().equals(VideoCallFrameActivity.class.getName()));
		assertEquals(direction + " 264", started[0].getStringExtra("from_dialer") + " " + started[0].getStringExtra("codec_type"));
		VideoCallFrameActivity screen = Robolectric.buildActivity(VideoCallFrameActivity.class, started[0]).setup().get();
		// localPreview is static on VideoCallFrameActivity, while videoPlayerView belongs to this
		// screen; Robolectric's surfaces don't call their callbacks, so the test does.
		for (SurfaceView view : new SurfaceView[] { VideoCallFrameActivity.localPreview, screen.videoPlayerView }) {
			ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceCreated(holder);
			}
		}
		return screen;
	}

	VideoCallFrameActivity outgoingCall() throws Exception {
		dialer("startcall", BOB);
		// await blocks until the far party gets the INVITE; answer then accepts the call.
		bob.await("INVITE");
		bob.answer();
		return screen("outgoing");
	}

	static void cameraFrame() {
		((ShadowCamera) Shadow.extract(ReflectionHelpers.getStaticField(CameraManager.class, "camera"))).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds, each 10 ms of looper time plus a 10 ms sleep, about ten seconds of
		// real time.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	@Test
	public void aVideoCallShowsTheCallerSendsTheCameraAndPlaysBobsVideo() throws Exception {
		VideoCallFrameActivity screen = outgoingCall();
		// The name comes from ContactsProvider's entry for BOB's number.
		assertEquals("Bob Lim", ((TextView) screen.findViewById(R.id.nametview)).getText().toString());
		cameraFrame();
		// SPS and PPS alone, then the key frame in three FU-A fragments, all of payload type 96
		waitFor(() -> bob.videoReceived.size() == 5);
		// The high byte is the low seven bits of RTP byte 1, the payload type; the low byte is the
		// first payload byte, at offset 12 after the fixed header.
		assertEquals(0x6067, (bob.videoReceived.get(0)[1] & 0x7F) << 8 | bob.videoReceived.get(0)[12]);
		// The third packet's first two payload bytes, as unsigned values.
		assertEquals(0x7C85, (bob.videoReceived.get(2)[12] & 0xFF) << 8 | bob.videoReceived.get(2)[13] & 0xFF);
		bob.sendVideo(new byte[] { 0x78, 0, 3, 0x67, 0x42, 0x1E, 0, 2, 0x68, (byte) 0xCE }, new byte[] { 0x65, 7 });
		waitFor(() -> decoded.size() == 2);
		// The second buffer the decoder gets is the second payload with 0, 0, 0, 1 put in front.
		assertArrayEquals(new byte[] { 0, 0, 0, 1, 0x65, 7 }, decoded.get(1));
		// Moving the looper clock three seconds makes the call timer read "00:03".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("00:03", ((TextView) screen.findViewById(R.id.timertview)).getText().toString());
	}

	@Test
	public void theControlsMuteSpeakSendDtmfHoldAndHideFiveSecondsAfterATap() throws Exception {
		VideoCallFrameActivity screen = outgoingCall();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// A video call starts with the speaker on.
		assertTrue(audio.isSpeakerphoneOn());
		// one camera: no switching
		assertEquals(View.GONE, screen.findViewById(R.id.cameraSwitchButton).getVisibility());
		screen.findViewById(R.id.mute_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(audio.isMicrophoneMute());
		screen.findViewById(R.id.keypad_button).performClick();
		((ViewGroup) ((ViewGroup) screen.findViewById(R.id.dialpad)).getChildAt(1)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Signal=5", bob.await("INFO").body.split("\r\n")[0]);
		screen.findViewById(R.id.keypad_button).performClick();
		screen.findViewById(R.id.hold_button).performClick();
		cameraFrame();
		screen.findViewById(R.id.hold_button).performClick();
		Thread.sleep(200);
		// No frame had been fed before in this test, so an empty list shows the frame taken while
		// on hold was never sent.
		assertEquals(0, bob.videoReceived.size());

		// With no tap, the controls hide themselves after a while.
		waitFor(() -> screen.buttonsLayout.getVisibility() == View.INVISIBLE);
		long now = SystemClock.uptimeMillis();
		View decor = screen.getWindow().getDecorView();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, decor.getWidth() / 2, decor.getHeight() / 2, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, decor.getWidth() / 2, decor.getHeight() / 2, 0));
		assertEquals(View.VISIBLE, screen.buttonsLayout.getVisibility());
		long shown = System.currentTimeMillis();
		waitFor(() -> screen.buttonsLayout.getVisibility() == View.INVISIBLE);
		// Measured in wall-clock time, so the controls must stay shown for at least 5000 ms after
		// the tap.
		assertTrue(System.currentTimeMillis() - shown >= 5000);
	}

	@Test
	public void endingSendsByeAndBobsHangUpOrACameraFailureClosesTheScreen() throws Exception {
		VideoCallFrameActivity screen = outgoingCall();
		// Ending sends BYE to the far party, closes StreamController's socket and finishes the
		// screen.
		screen.findViewById(R.id.endcall_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		bob.await("BYE");
		waitFor(screen::isFinishing);
		assertTrue(StreamController.socket.isClosed());

		bob.call(ME);
		// The far party waits for the 180 reply before the dialer is told to accept.
		bob.await("180");
		dialer("from_call", "accept");
		VideoCallFrameActivity incoming = screen("incoming");
		bob.bye();
		waitFor(incoming::isFinishing);

		VideoCallFrameActivity third = outgoingCall();
		// The camera reports a server-died error; the screen shows camera_failed and finishes.
		third.cameraManager.onError(Camera.CAMERA_ERROR_SERVER_DIED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.camera_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(third.isFinishing());
	}
}
