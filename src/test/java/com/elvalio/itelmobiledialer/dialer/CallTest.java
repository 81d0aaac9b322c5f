/*
 * Drives whole calls through the dialer and call screens while Bob, a SipUser on the VoipServer,
 * plays the far end. Each test waits for a SIP message at Bob or for a screen text, then acts. It
 * ends by checking the call-log row that lastCallLog formats as number, duration and type. Every
 * test goes through Phone.start again, so each gets a new registration and a new Bob.
 */
package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.dialer.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.itelmobiledialer.media.LinkQualityMonitor;
import com.elvalio.itelmobiledialer.media.PacketLossStats;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToneGenerator;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.stream.IntStream;

import standin.SipUser;

/** Calls end to end: the dialer, the call screen, SIP and RTP through the stand-in server to Bob. */
@RunWith(RobolectricTestRunner.class)
public class CallTest
{
	@Test
	public void anOutgoingCallConnectsCountsAndEndsWithBye() throws Exception
	{
		ITelMobileDialerGUI dialer = registeredDialer();
		// Each digit of BOB is pressed as a dialer key, building the number the call button dials.
		press(dialer, BOB);
		dialer.findViewById(R.id.call_button).performClick();
		CallFrameGUIActivity screen = callScreen("outgoing").get();
		assertEquals("Bob Lim", text(screen, R.id.nametview));
		bob.await("INVITE");
		waitFor(() -> text(screen, R.id.statustview).equals("Ringing…"));
		bob.answer();
		waitFor(() -> text(screen, R.id.statustview).equals("Connected") && bob.rtpReceived > 0);
		// Moving the main-thread clock three seconds ahead drives the call timer to exactly 00:03
		// without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("00:03", text(screen, R.id.timertview));
		click(screen, R.id.endcall_button);
		bob.await("BYE");
		waitFor(screen::isFinishing);
		// Duration 3 matches the three seconds the clock was moved. Type 0 marks this outgoing
		// call, against 1 for the accepted incoming call and 2 for the declined call below.
		assertEquals(BOB + " 3 0", lastCallLog());
	}

	@Test
	public void anUnknownNumberShowsItsStatusAndEnds() throws Exception
	{
		ITelMobileDialerGUI dialer = registeredDialer();
		press(dialer, "999");
		dialer.findViewById(R.id.call_button).performClick();
		CallFrameGUIActivity screen = callScreen("outgoing").get();
		// The server's answer is shown as the status, then the screen closes by itself; the failed
		// call is still logged, with duration 0.
		waitFor(() -> text(screen, R.id.statustview).equals("Not Found"));
		waitFor(screen::isFinishing);
		assertEquals("999 0 0", lastCallLog());
	}

	@Test
	public void anIncomingCallIsAcceptedAndTheCallerHangsUp() throws Exception
	{
		registeredDialer();
		// what is not SIP does not stop the core listening
		byte[] junk = "not SIP".getBytes();
		new DatagramSocket().send(new DatagramPacket(junk, junk.length, InetAddress.getLoopbackAddress(), SIPProvider.sipSocket.getLocalPort()));
		// The call still arrives after the junk datagram, so the listener kept running.
		bob.call(ME);
		CallFrameGUIActivity screen = callScreen("incoming").get();
		assertEquals("Incoming call", text(screen, R.id.statustview));
		click(screen, R.id.accept_button);
		bob.await("200 INVITE");
		waitFor(() -> text(screen, R.id.statustview).equals("Connected"));
		bob.bye();
		bob.await("200 BYE");
		waitFor(screen::isFinishing);
		// Bob hung up before the clock moved, so the duration is 0; type 1 marks an accepted
		// incoming call.
		assertEquals(BOB + " 0 1", lastCallLog());
	}

	@Test
	public void aDeclinedCallIsRefusedAndACancelledOneMissed() throws Exception
	{
		registeredDialer();
		bob.call(ME);
		CallFrameGUIActivity screen = callScreen("incoming").get();
		click(screen, R.id.decline_button);
		// The decline sends 603 to Bob, and the row is logged at once with type 2.
		bob.await("603");
		assertEquals(BOB + " 0 2", lastCallLog());
		bob.call(ME);
		CallFrameGUIActivity second = callScreen("incoming").get();
		bob.cancel();
		bob.await("487");
		waitFor(second::isFinishing);
		// Two rows from getCallLogs(9, 2) show that the cancelled call was logged next to the
		// declined one.
		assertEquals(2, ImsDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getCallLogs(9, 2).getCount());
	}

	@Test
	public void aSecondCallerGetsBusyDuringACall() throws Exception
	{
		ActivityController<CallFrameGUIActivity> call = connectedCall();
		SipUser chandra = new SipUser("60198765432", "secret-chandra");
		chandra.call(ME);
		chandra.await("486");
		assertEquals("Connected", text(call.get(), R.id.statustview));
	}

	@Test
	public void dtmfKeysSendTheirDigitAndPlayTheirTone() throws Exception
	{
		CallFrameGUIActivity screen = connectedCall().get();
		press(screen, "5#");
		// Each key sends its own INFO, in key order, with the character in the Signal field of the
		// body.
		assertTrue(bob.await("INFO").body.contains("Signal=5"));
		assertTrue(bob.await("INFO").body.contains("Signal=#"));
		assertEquals("5#", text(screen, R.id.enternumber));
		// Index 1 is the second tone played, the one for the '#' key.
		assertEquals(ToneGenerator.TONE_DTMF_P, ShadowToneGenerator.getPlayedTones().get(1).type());
	}

	@Test
	public void togglesActOnTheAudioUntilTheScreenCloses() throws Exception
	{
		ActivityController<CallFrameGUIActivity> call = connectedCall();
		CallFrameGUIActivity screen = call.get();
		AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
		// A headset proxy with one connected device is set up so the Bluetooth button has a device
		// to route audio to.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
		shadowOf(headset).addConnectedDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
		click(screen, R.id.mute_button);
		click(screen, R.id.speaker_button);
		click(screen, R.id.bluetooth_button);
		// All three audio states are awaited together rather than checked right after the clicks.
		waitFor(() -> audio.isMicrophoneMute() && audio.isSpeakerphoneOn() && audio.isBluetoothScoOn());
		((SeekBar) screen.findViewById(R.id.in_control)).setProgress(2);
		assertEquals(Color.GREEN, ((TextView) screen.findViewById(R.id.in_control_3)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.in_control_1)).getCurrentTextColor());
		// Progress 2 lights the third label and sets the call volume to 3/5 of the maximum by
		// integer division; for example, a maximum of 5 gives 3.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) * 3 / 5, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		click(screen, R.id.endcall_button);
		waitFor(screen::isFinishing);
		// Only after the screen is paused, stopped and destroyed, and the looper is idled, are
		// mute, speaker and Bluetooth SCO all checked as off again.
		call.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(audio.isMicrophoneMute() || audio.isSpeakerphoneOn() || audio.isBluetoothScoOn());
	}

	@Test
	public void theQualityBarRatesTheLinkFromPacketLoss() throws Exception
	{
		CallFrameGUIActivity screen = connectedCall().get();
		// 100 packets arrive and 150 are missing between them: 150 / 5 = 30, medium
		bob.sendRtp(IntStream.concat(IntStream.range(0, 50), IntStream.range(200, 250)).toArray());
		// Waiting for the 100th counted packet ensures the whole burst is in before the monitor's
		// period elapses.
		waitFor(() -> PacketLossStats.getReceivedCount() == 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LinkQualityMonitor.PERIOD));
		assertEquals("Medium", text(screen, R.id.link_quality));
		// A second period with no new packets turns the rating to Network error.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LinkQualityMonitor.PERIOD));
		assertEquals("Network error", text(screen, R.id.link_quality));
	}
}
