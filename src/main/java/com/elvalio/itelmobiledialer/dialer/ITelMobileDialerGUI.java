/*
 * Acts as the only SIPProvider listener. onCreate takes over provider.listener, registers the
 * command receiver and signs in with the stored credentials; onDestroy undoes these, clearing the
 * listener only if it still owns it. The current call's number, type and connect time sit in
 * fields set by startCall. They are read when the call fails or ends, to write the log row and
 * send the final status to the call screen. Rate lookups go out as OPTIONS requests, and each
 * answer is matched against rateNumber.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.calllog.CallLogCursorLoader;
import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.itelmobiledialer.ims.ImsMessaging;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.SipMessage;
import com.elvalio.itelmobiledialer.util.ImageFileUtils;
import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/**
 * The dialer screen, and the dialer core's front: it registers the account, takes the screens'
 * commands (dialerguiintent, see DialerCommandReceiver), places and takes calls through
 * SIPProvider and tells the call screens what happens (broadcastfromdialer).
 */
public class ITelMobileDialerGUI extends Activity implements SIPProvider.Listener
{
	/** The account and whether it is registered, as the screens show it. */
	public static String statusTitle = "";
	EditText numberField;
	TextView rateText;
	TextView durationText;
	PopupWindow tooltipPopup;
	Button copyButton;
	Button pasteButton;
	Button selectAllButton;
	SIPProvider provider;
	/** The number whose rate was asked last; older answers are not shown. */
	String rateNumber;
	Handler handler;
	private TextView titleText;
	private String account;
	// the call in progress, for the call screens and its log row
	private String callNumber;
	/**
	 * 0 for outgoing and 1 for incoming, as startCall receives them; the log row turns an
	 * unanswered 1 into 2.
	 */
	private int callType;
	/**
	 * Elapsed-realtime milliseconds at connect, or 0 before the call connects. callSeconds and the
	 * missed-call test both read 0 as never connected.
	 */
	long connectedAt;
	private final BroadcastReceiver commandReceiver = new DialerCommandReceiver(this);
	private final Runnable durationTask = new CallDurationRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialer);
		handler = new Handler();
		titleText = (TextView) findViewById(R.id.status_title);
		rateText = (TextView) findViewById(R.id.rate_text);
		durationText = (TextView) findViewById(R.id.duration_text);
		numberField = (EditText) findViewById(R.id.number_field);
		numberField.setOnLongClickListener(new TooltipLongClickListener(this));
		numberField.addTextChangedListener(new RateTextWatcher(this));
		provider = SIPProvider.getInstance(this);
		// This activity becomes the provider's only listener and replaces any earlier one.
		provider.listener = this;
		// The call buttons appear only for the modes the provider enables: VOIP for SIP calls and
		// CALLTHROUGH for dialing through the phone.
		findViewById(R.id.call_button).setVisibility(provider.VOIP ? View.VISIBLE : View.GONE);
		findViewById(R.id.callthrough_button).setVisibility(provider.CALLTHROUGH ? View.VISIBLE : View.GONE);
		LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
		SharedPreferences preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		signIn(preferences.getString("username", null), preferences.getString("password", ""));
	}

	/** Registers the account: the stored one, or the one sign-up just made. */
	void signIn(String user, String password)
	{
		account = user;
		// With no stored user, nothing is registered, and showTitle shows the no-account text
		// instead of the registering status.
		if (account != null)
			provider.register(account, password);
		showTitle(R.string.registering_as);
	}

	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
		handler.removeCallbacks(durationTask);
		// The listener is cleared only if this instance still holds it, so a newer dialer screen
		// keeps receiving events.
		if (provider.listener == this)
			provider.listener = null;
		super.onDestroy();
	}

	public void onClick(View v)
	{
		String number = numberField.getText().toString();
		switch (v.getId())
		{
			case R.id.call_button:
				call(number);
				break;
			case R.id.callthrough_button:
				callThrough(number);
				break;
			case R.id.delete_button:
				if (number.length() > 0)
					numberField.getText().delete(number.length() - 1, number.length());
				break;
			default:
				// the dial-pad keys: each one's text is its digit
				numberField.append(((Button) v).getText());
		}
	}

	void setNumber(String number)
	{
		numberField.setText(number);
	}

	void call(String number)
	{
		if (number.length() == 0)
			return;
		// A false result means no call was placed. The toast says whether the account is
		// unregistered or another call is in progress, going by SIPProvider.registered.
		if (!provider.invite(number))
		{
			Toast.makeText(this, SIPProvider.registered ? R.string.call_in_progress : R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
			return;
		}
		startCall(number, 0, "outgoing");
	}

	/** Dials the access number by the phone, then the number as its tones. */
	void callThrough(String number)
	{
		if (number.length() == 0)
			return;
		// The comma makes the phone pause after the access number and then dial the rest as tones.
		// Uri.encode keeps the comma and the number intact inside the tel URI.
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(getString(R.string.access_number) + "," + number))));
		// The call is logged at once, with zero seconds and type 3, and the call-log loader is
		// told to reload.
		ImsDatabaseHelper.getInstance(this).insertCallLog(number, 0, 3, System.currentTimeMillis());
		CallLogCursorLoader.changed(this);
	}

	void queryRate(String number)
	{
		// rateNumber is set first, even for an empty number, so an OPTIONS answer for an older
		// number no longer matches and is dropped.
		rateNumber = number;
		if (number.length() == 0)
		{
			rateText.setText("");
			durationText.setText("");
		}
		else if (SIPProvider.registered)
			provider.sendRequest("OPTIONS", number, null, null);
	}

	private void startCall(String number, int type, String direction)
	{
		callNumber = number;
		callType = type;
		// Resets connectedAt so that a new call starts as not connected, which callSeconds and the
		// missed-call rule depend on.
		connectedAt = 0;
		startActivity(new Intent(this, CallFrameGUIActivity.class).putExtra("from_dialer", direction).putExtra("number", number)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	private void showTitle(int status)
	{
		statusTitle = account == null ? getString(R.string.no_account) : getString(status, account);
		titleText.setText(statusTitle);
	}

	/** Events come on the main thread, one case per SIP method or call state. */
	@Override
	public void onSipEvent(String event, String number, SipMessage message)
	{
		switch (event)
		{
			case "registered":
			case "unregistered":
				showTitle(event.equals("registered") ? R.string.registered_as : R.string.unregistered_as);
				// signed in: the others see this user's presence
				if (event.equals("registered"))
					ImsMessaging.publish(this, provider);
				break;
			case "incoming":
				startCall(number, 1, "incoming");
				break;
			case "ringing":
				sendToCallScreen("display_status", getString(R.string.call_progressing));
				break;
			case "connected":
				connectedAt = SystemClock.elapsedRealtime();
				((AudioManager) getSystemService(AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_COMMUNICATION);
				sendToCallScreen("display_status", getString(R.string.connected));
				// Starts the once-a-second duration loop, which stops by itself when the call
				// leaves CONNECTED.
				handler.post(durationTask);
				// a call whose SDP carries video goes on in the video call screen
				if (provider.videoCodec != null)
					startActivity(new Intent(this, VideoCallFrameActivity.class).putExtra("codec_type", provider.videoCodec).putExtra("number", number)
							.putExtra("from_dialer", callType == 1 ? "incoming" : "outgoing").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				break;
			case "failed":
			case "ended":
				handler.removeCallbacks(durationTask);
				((AudioManager) getSystemService(AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
				// an incoming call never answered is a missed one
				ImsDatabaseHelper.getInstance(this).insertCallLog(callNumber, callSeconds(), callType == 1 && connectedAt == 0 ? 2 : callType,
						System.currentTimeMillis());
				CallLogCursorLoader.changed(this);
				// On failure, the call screen shows message.start[2], the reason part of the SIP
				// response's start line.
				sendToCallScreen("display_status", event.equals("failed") ? message.start[2] : getString(R.string.call_end));
				sendToCallScreen("call_finish", callNumber);
				break;
			case "MESSAGE":
				ImsMessaging.onMessage(this, number, message);
				break;
			case "NOTIFY":
				ImsMessaging.onPresence(this, number, message);
				break;
			case "OPTIONS":
				// Only a 200 answer for the number still in the field shows a rate; its X-Rate and
				// X-Duration headers fill the per-minute rate and minutes strings.
				if (message.status() == 200 && number.equals(rateNumber))
					handler.post(new RateDurationRunnable(this, getString(R.string.rate_per_minute, message.header("X-Rate")),
							getString(R.string.minutes, message.header("X-Duration"))));
				// no rate for the number in the field: the server's reason shows, as on the Rate page
				else if (number.equals(rateNumber))
				{
					rateText.setText(message.start[2]);
					durationText.setText("");
				}
				break;
		}
	}

	long callSeconds()
	{
		// Whole seconds since connect, rounded down: a call connected 65,400 ms ago gives 65, and
		// a call that never connected gives 0.
		return connectedAt == 0 ? 0 : (SystemClock.elapsedRealtime() - connectedAt) / 1000;
	}

	void sendToCallScreen(String key, String value)
	{
		// Each message carries one key and value on the broadcastfromdialer action and is sent
		// only within the app, to the call screens.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra(key, value));
	}

	void showDuration()
	{
		sendToCallScreen("display_duration", ImageFileUtils.formatDuration(callSeconds()).toString());
	}
}
