/*
 * Turns local broadcasts from the screens into dialer actions. onReceive checks the extras in a
 * fixed order and acts only on the first one present, so an intent that carries several triggers
 * only the earliest. An intent with none of these extras goes to ImsMessaging.command. from_call
 * values are call and audio commands, handled in callCommand.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import com.elvalio.itelmobiledialer.ims.ImsMessaging;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/** The screens' commands to the dialer core (dialerguiintent): one extra each (sign-up's with its number and PIN). */
final class DialerCommandReceiver extends BroadcastReceiver
{
	final ITelMobileDialerGUI activity;

	DialerCommandReceiver(ITelMobileDialerGUI activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		SIPProvider provider = activity.provider;
		String value;
		if ((value = intent.getStringExtra("from_call")) != null)
			callCommand(provider, value);
		else if ((value = intent.getStringExtra("send_dtmf")) != null)
			provider.sendDtmf(value);
		else if ((value = intent.getStringExtra("startcall")) != null)
			activity.call(value);
		else if ((value = intent.getStringExtra("startsms")) != null)
			activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + value)));
		else if ((value = intent.getStringExtra("startims")) != null)
			activity.startActivity(new Intent(activity, SendMessageActivity.class).putExtra("number", value));
		else if ((value = intent.getStringExtra("requesttype")) != null)
			new SignupRequestTask(activity, intent.getStringExtra("number"), intent.getStringExtra("pin")).execute(value);
		else
			ImsMessaging.command(activity, provider, intent);
	}

	private void callCommand(SIPProvider provider, String command)
	{
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Each pair of commands shares one branch, and the start_ prefix gives true; so start_mute
		// mutes the microphone and stop_mute unmutes it.
		boolean on = command.startsWith("start_");
		// An unknown command matches no case and does nothing.
		switch (command)
		{
			case "accept":
				provider.accept();
				break;
			case "reject":
				provider.reject();
				break;
			case "start_mute":
			case "stop_mute":
				audio.setMicrophoneMute(on);
				break;
			case "start_speaker":
			case "stop_speaker":
				audio.setSpeakerphoneOn(on);
				break;
			case "start_bluetooth":
			case "stop_bluetooth":
				audio.setBluetoothScoOn(on);
				// Bluetooth routing sets the SCO flag first, then starts or stops the SCO link to
				// match it.
				if (on)
					audio.startBluetoothSco();
				else
					audio.stopBluetoothSco();
				break;
			case "start_sound":
			case "stop_sound":
				// start_sound unmutes the voice-call stream and stop_sound mutes it; flags 0 means
				// no volume UI is shown.
				audio.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, on ? AudioManager.ADJUST_UNMUTE : AudioManager.ADJUST_MUTE, 0);
				break;
		}
	}
}
