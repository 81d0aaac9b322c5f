/*
 * Runs the screen for one incoming or outgoing call and talks to the dialer only through local
 * broadcasts. Accept, reject and DTMF actions, and the mute, speaker, sound and Bluetooth helpers,
 * all end in sendCallCommand, which posts a "dialerguiintent" carrying one extra. A
 * CallStatusReceiver registered in onCreate listens on the dialer's own action. onCreate picks the
 * layout from the "from_dialer" extra, shows the caller, and takes a screen wake lock, a full
 * Wi-Fi lock and proximity updates. onDestroy gives all of these back and sends stop commands for
 * toggles still checked, and shared static call state is reset at each onCreate.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.media.CallMediaState;
import com.elvalio.itelmobiledialer.media.LinkQualityMonitor;
import com.elvalio.itelmobiledialer.media.MediaCounters;
import com.elvalio.itelmobiledialer.media.PacketLossStats;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.DtmfTonePlayer;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/**
 * Implements SensorEventListener so the activity itself receives the proximity readings registered
 * in onCreate; accuracy changes are ignored.
 */
@SuppressLint("NewApi")
public class CallFrameGUIActivity extends Activity implements SensorEventListener
{
	TextView statusText;
	TextView timerText;
	private TextView numberText;
	private TextView nameText;
	private TextView enterNumberText;
	private ImageView contactImage;

	private ViewGroup soundControlPanel;
	private ImageView soundControlButton;
	private ToggleButton muteButton;
	ToggleButton bluetoothButton;
	private ToggleButton speakerButton;
	private ToggleButton soundButton;

	private LinearLayout muteButtonBack;
	private LinearLayout bluetoothButtonBack;
	private LinearLayout speakerButtonBack;
	private LinearLayout soundButtonBack;

	private LinearLayout endCallSpace;
	private LinearLayout acceptDeclineSpace;

	private Handler handler;

	PowerManager.WakeLock wakeLock;

	/**
	 * Static, so it is shared across instances and readable without one; reset to false in
	 * onCreate and set by sendSpeakerCommand, and volatile so a write on one thread is seen by
	 * readers on others.
	 */
	public static volatile boolean isSpeakerOn = false;
	private final boolean headsetFlag = false;
	BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Set through markPendingBluetoothStart and consumed by the next onResume, which clears it
	 * whether or not Bluetooth was started.
	 */
	boolean pendingBluetoothStart = false;
	int connectedHeadsets = 0;
	private BluetoothDevice bluetoothDevice = null;
	private BluetoothProfile.ServiceListener bluetoothProfileListener;
	BluetoothHeadset bluetoothHeadset;
	private SensorManager sensorManager;
	private Sensor proximitySensor;

	/**
	 * Tracks whether the gain panel is showing; onClick sets the button image and panel visibility
	 * from the old value before flipping it.
	 */
	private boolean gainPanelOpen = false;

	private SeekBar inControlBar;
	private SeekBar outControlBar;
	private MultiDirectionSlidingDrawer dialpadDrawer;
	ImageView handleImage;

	/**
	 * Resource names of the currently highlighted level label of each gain bar, starting at level
	 * 1; highlightControlLabel replaces them so clearControlLabel can find the label to turn white
	 * again.
	 */
	String inControlId = "in_control_1";
	String outControlId = "out_control_1";

	int pendingCallState;
	int durationUpdates = 0;

	int volumeLevel;

	/**
	 * Volume stream in force before this screen changed it; onDestroy puts it back.
	 */
	private int savedVolumeStream;

	private final int acceptKeyCode = KeyEvent.KEYCODE_CALL;

	private int networkQualityLevel = 1;

	ImageView linkQualityImage;
	TextView linkQuality;
	LinearLayout qualityBar;

	private WifiManager.WifiLock wifiLock;

	DtmfTonePlayer dtmfPlayer;

	/**
	 * Built with this activity at construction; registered in onCreate and unregistered in
	 * onDestroy, so it only gets dialer broadcasts while the activity exists.
	 */
	private BroadcastReceiver dialerReceiver = new CallStatusReceiver(this);

	public CallFrameGUIActivity()
	{
	}

	// Resets the label of the previously selected level of the given gain bar
	static void clearControlLabel(CallFrameGUIActivity activity, SeekBar bar)
	{
		// Only the in_control bar selects the in label; any other bar uses the out label. The view
		// is found by resource name at run time, e.g. "out_control_1" before any change.
		String labelId;
		if (bar.getId() == R.id.in_control)
		{
			labelId = activity.inControlId;
		}
		else
		{
			labelId = activity.outControlId;
		}
		if (labelId != null)
		{
			((TextView) activity.findViewById(activity.getResources().getIdentifier(labelId, "id", activity.getPackageName())))
					.setTextColor(Color.WHITE);
		}
	}

	// Highlights the label of the selected level of the given gain bar
	static void highlightControlLabel(CallFrameGUIActivity activity, SeekBar bar, int level)
	{
		// The new name is stored before colouring, so the next clearControlLabel whitens this
		// label; e.g. level 3 on the in bar gives "in_control_3".
		String labelId;
		if (bar.getId() == R.id.in_control)
		{
			labelId = "in_control_" + level;
			activity.inControlId = labelId;
		}
		else
		{
			labelId = "out_control_" + level;
			activity.outControlId = labelId;
		}
		((TextView) activity.findViewById(activity.getResources().getIdentifier(labelId, "id", activity.getPackageName())))
				.setTextColor(Color.GREEN);
	}

	/**
	 * Always returns 0 after zeroing the counter.
	 */
	static int resetDurationUpdates(CallFrameGUIActivity activity)
	{
		activity.durationUpdates = 0;
		return 0;
	}

	/**
	 * Always returns true; the flag is acted on at the next onResume.
	 */
	static boolean markPendingBluetoothStart(CallFrameGUIActivity activity)
	{
		activity.pendingBluetoothStart = true;
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Shared static call state is reset before any view exists, so a new screen does not start
		// from the previous call's speaker flag or counters.
		isSpeakerOn = false;
		durationUpdates = 0;
		MediaCounters.count = 0;
		CallMediaState.state = 0;

		// Saved before the incoming or outgoing branch below changes the volume control stream.
		savedVolumeStream = getVolumeControlStream();
		setContentView(R.layout.callframe);
		handler = new Handler();

		qualityBar = (LinearLayout) findViewById(R.id.quality_bar);
		qualityBar.setVisibility(View.INVISIBLE);
		linkQuality = (TextView) findViewById(R.id.link_quality);
		linkQualityImage = (ImageView) findViewById(R.id.link_quality_image);
		soundControlButton = (ImageView) findViewById(R.id.sound_control_button);
		soundControlPanel = (LinearLayout) findViewById(R.id.sound_control_panel);
		dialpadDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.dialpad_drawer);
		handleImage = (ImageView) findViewById(R.id.handle);
		dialpadDrawer.setOnDrawerCloseListener(new DtmfPadCloseListener(CallFrameGUIActivity.this));
		dialpadDrawer.setOnDrawerOpenListener(new DtmfPadOpenListener(CallFrameGUIActivity.this));

		endCallSpace = (LinearLayout) findViewById(R.id.endcall_button_space);
		acceptDeclineSpace = (LinearLayout) findViewById(R.id.accept_decline_button_space);
		statusText = (TextView) findViewById(R.id.statustview);
		timerText = (TextView) findViewById(R.id.timertview);
		numberText = (TextView) findViewById(R.id.numtview);
		nameText = (TextView) findViewById(R.id.nametview);
		enterNumberText = (TextView) findViewById(R.id.enternumber);
		contactImage = (ImageView) findViewById(R.id.contact_image);
		muteButton = (ToggleButton) findViewById(R.id.mute_button);
		muteButton.setOnCheckedChangeListener(new MuteCheckListener(this));
		bluetoothButton = (ToggleButton) findViewById(R.id.bluetooth_button);
		bluetoothButton.setOnCheckedChangeListener(new BluetoothCheckListener(this));
		speakerButton = (ToggleButton) findViewById(R.id.speaker_button);
		speakerButton.setOnCheckedChangeListener(new SpeakerCheckListener(this));
		soundButton = (ToggleButton) findViewById(R.id.sound_button);
		soundButton.setOnCheckedChangeListener(new SoundCheckListener(this));

		muteButtonBack = (LinearLayout) findViewById(R.id.mute_button_back);
		bluetoothButtonBack = (LinearLayout) findViewById(R.id.bluetooth_button_back);
		speakerButtonBack = (LinearLayout) findViewById(R.id.speaker_button_back);
		soundButtonBack = (LinearLayout) findViewById(R.id.sound_button_back);
		inControlBar = (SeekBar) findViewById(R.id.in_control);
		inControlBar.setOnSeekBarChangeListener(new InControlSeekListener(this));
		outControlBar = (SeekBar) findViewById(R.id.out_control);
		outControlBar.setOnSeekBarChangeListener(new OutControlSeekListener(this));

		linkQuality.setVisibility(View.GONE);
		linkQualityImage.setVisibility(View.GONE);

		// Picks audio toggles by platform level: below Gingerbread mute and sound; Gingerbread up
		// to but not including Honeycomb mute and Bluetooth; Honeycomb and later mute, speaker and
		// Bluetooth. Each backing layout follows its button.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD)
		{
			muteButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack.setVisibility(View.GONE);

			muteButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.GONE);
			bluetoothButton.setVisibility(View.GONE);
		}
		else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			muteButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.GONE);
			bluetoothButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.GONE);

			muteButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.GONE);
		}
		else
		{
			muteButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.VISIBLE);
			bluetoothButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.GONE);

			muteButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.VISIBLE);
			bluetoothButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.GONE);
		}

		dtmfPlayer = new DtmfTonePlayer();

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Accept/decline is the default, so a missing or unknown "from_dialer" value leaves the
		// incoming buttons showing.
		acceptDeclineSpace.setVisibility(View.VISIBLE);
		endCallSpace.setVisibility(View.GONE);

		LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));

		String direction = getIntent().getStringExtra("from_dialer");
		if (direction != null)
		{
			// While ringing, the volume keys adjust the ring stream; showOutgoingLayout switches
			// to the voice-call stream instead.
			if (direction.compareTo("incoming") == 0)
			{
				statusText.setText(getString(R.string.incoming_call));
				setVolumeControlStream(AudioManager.STREAM_RING);
				findViewById(R.id.endcall_button_space).setVisibility(View.INVISIBLE);
				findViewById(R.id.accept_decline_button_space).setVisibility(View.VISIBLE);
			}
			else if (direction.compareTo("outgoing") == 0)
			{
				statusText.setText(getString(R.string.calling));
				showOutgoingLayout();
			}
		}

		String number = getIntent().getStringExtra("number");
		String name;
		numberText.setText(number);
		// A number with no contact name shows the unknown string.
		name = ContactUtils.getContactName(this, number);
		if (name == null)
		{
			name = getString(R.string.unknown);
		}
		nameText.setText(name);

		// The photo is tried as a bitmap first, then as a URI; when neither exists the image view
		// keeps its layout default.
		Bitmap contactImageBitmap = ContactUtils.getContactPhoto(this, number);

		if (contactImageBitmap == null)
		{
			Uri contactImageUri = ContactUtils.getContactPhotoUri(this, number);

			if (contactImageUri != null)
			{
				contactImage.setImageURI(contactImageUri);
			}
		}
		else
		{
			contactImage.setImageBitmap(contactImageBitmap);
		}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// Creation failures are swallowed, leaving wakeLock null; the acquire below and the
		// release in onDestroy both check for that.
		try{
			wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "MobileDialer");
		}catch(Exception e){}

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		// A true "fromDialogue" extra sends the accept command at once, before the sensor and
		// locks are set up, instead of waiting for the accept button.
		if(getIntent().getBooleanExtra("fromDialogue", false) == true)
		{
			acceptCall();
		}

		// Events arrive on handler, created on the main thread earlier in this method, so
		// onSensorChanged can change views directly.
		sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
		if (wakeLock != null)
			wakeLock.acquire();

		// These flags let the call screen appear over the lock screen, turn the screen on and keep
		// it on while the window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// A failure to get or acquire the Wi-Fi lock is logged and ignored; wifiLock stays null or
		// unheld, which onDestroy checks.
		try
		{
			WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
			wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MobileDialer");
			wifiLock.acquire();
		}
		catch (Exception e)
		{
			Log.e("MobileDialer", "WifiLock: ", e);
		}
	}

	public void onClick(View v)
	{
		// Handles clicks by view id; any id not listed does nothing.
		switch (v.getId())
		{
			case R.id.endcall_button:
				rejectCall();
				break;
			case R.id.accept_button:
				acceptCall();
				break;
			case R.id.decline_button:
				rejectCall();
				break;
			case R.id.sound_control_button:
			// Both ids share one toggle, e.g. with the panel closed: gain_on image, panel visible,
			// then gainPanelOpen becomes true.
			case R.id.close_button:

				if (!gainPanelOpen)
				{
					soundControlButton.setImageResource(R.drawable.gain_on);
					soundControlPanel.setVisibility(LinearLayout.VISIBLE);
				}
				else
				{
					soundControlButton.setImageResource(R.drawable.gain_off);
					soundControlPanel.setVisibility(LinearLayout.GONE);
				}
				gainPanelOpen = !gainPanelOpen;
				break;
			// Each dial-pad key sends its character to the dialer as send_dtmf, appends it to the
			// on-screen entry and plays a local tone.
			case R.id.cp_one:
			{
				sendCallCommand("send_dtmf", "1");
				enterNumberText.setText(enterNumberText.getText().toString() + "1");
				dtmfPlayer.playTone(1);
			}
			break;
			case R.id.cp_two:
			{
				sendCallCommand("send_dtmf", "2");
				enterNumberText.setText(enterNumberText.getText().toString() + "2");
				dtmfPlayer.playTone(2);
			}
			break;
			case R.id.cp_three:
			{
				sendCallCommand("send_dtmf", "3");
				enterNumberText.setText(enterNumberText.getText().toString() + "3");
				dtmfPlayer.playTone(3);
			}
			break;
			case R.id.cp_four:
			{
				sendCallCommand("send_dtmf", "4");
				enterNumberText.setText(enterNumberText.getText().toString() + "4");
				dtmfPlayer.playTone(4);
			}
			break;
			case R.id.cp_five:
			{
				sendCallCommand("send_dtmf", "5");
				enterNumberText.setText(enterNumberText.getText().toString() + "5");
				dtmfPlayer.playTone(5);
			}
			break;
			case R.id.cp_six:
			{
				sendCallCommand("send_dtmf", "6");
				enterNumberText.setText(enterNumberText.getText().toString() + "6");
				dtmfPlayer.playTone(6);
			}
			break;
			case R.id.cp_seven:
			{
				sendCallCommand("send_dtmf", "7");
				enterNumberText.setText(enterNumberText.getText().toString() + "7");
				dtmfPlayer.playTone(7);
			}
			break;
			case R.id.cp_eight:
			{
				sendCallCommand("send_dtmf", "8");
				enterNumberText.setText(enterNumberText.getText().toString() + "8");
				dtmfPlayer.playTone(8);
			}
			break;
			case R.id.cp_nine:
			{
				sendCallCommand("send_dtmf", "9");
				enterNumberText.setText(enterNumberText.getText().toString() + "9");
				dtmfPlayer.playTone(9);
			}
			break;
			case R.id.cp_star:
			{
				sendCallCommand("send_dtmf", "*");
				enterNumberText.setText(enterNumberText.getText().toString() + "*");
				dtmfPlayer.playTone(10);
			}
			break;
			case R.id.cp_zero:
			{
				sendCallCommand("send_dtmf", "0");
				enterNumberText.setText(enterNumberText.getText().toString() + "0");
				dtmfPlayer.playTone(0);
			}
			break;
			case R.id.cp_hash:
			{
				sendCallCommand("send_dtmf", "#");
				enterNumberText.setText(enterNumberText.getText().toString() + "#");
				dtmfPlayer.playTone(11);
			}
			break;
			default:
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ForegroundTracker.activityResumed();
		// A READY call state on resume finishes the screen instead of setting up Bluetooth.
		if (SIPProvider.callState == CallState.READY)
		{
			finish();
		}
		else
		{
			// A deferred start asks for the headset profile proxy on Honeycomb and later when the
			// adapter is on; with the adapter off the toggle is unchecked. On an older platform
			// with the adapter on nothing happens, and the flag is cleared in every case.
			if (pendingBluetoothStart && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && bluetoothAdapter.isEnabled())
			{
				bluetoothProfileListener = new BluetoothHeadsetListener(this);

				bluetoothAdapter.getProfileProxy(this, bluetoothProfileListener, BluetoothProfile.HEADSET);
			}
			else if (pendingBluetoothStart && !bluetoothAdapter.isEnabled())
			{
				bluetoothButton.setChecked(false);
			}
			pendingBluetoothStart = false;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Restores the stream saved in onCreate and stops receiving dialer broadcasts before the
		// final stop commands go out.
		setVolumeControlStream(savedVolumeStream);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
		// Any audio toggle still on is turned off at the dialer, so speaker, mute or Bluetooth
		// routing does not outlive this screen.
		if (speakerButton.isChecked())
		{
			sendCallCommand("from_call", "stop_speaker");
		}
		if (muteButton.isChecked())
		{
			sendCallCommand("from_call", "stop_mute");
		}
		if (bluetoothButton.isChecked())
		{
			sendCallCommand("from_call", "stop_bluetooth");
		}
		// Each release is guarded by a null and isHeld check, so a lock that was never created or
		// acquired is skipped.
		sensorManager.unregisterListener(this);
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();

		if (wifiLock != null && wifiLock.isHeld())
			wifiLock.release();

		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// values[0] is the reported distance: a positive reading shows the content and leaves
		// fullscreen, while 0 hides the content's root view and goes fullscreen.
		Window w = getWindow();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		ViewGroup vg = (ViewGroup) w.getDecorView().findViewById(android.R.id.content);
		View v = vg.getChildAt(0);

		// Hide the content while something is close to the proximity sensor
		if ((event.values[0] > 0))
		{
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			v.setVisibility(View.VISIBLE);
		}
		else
		{
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			v.setVisibility(View.INVISIBLE);
		}

		// The changed flags take effect only once the attributes are set back on the window.
		w.setAttributes(params);
	}

	final void hideQualityBar()
	{
		// The bar is hidden now, and HideQualityBarTask is posted to run 200 ms later on the
		// main-thread handler.
		qualityBar.setVisibility(View.INVISIBLE);

		handler.postDelayed(new HideQualityBarTask(this, (byte) 0), 200L);
	}

	final void sendCallCommand(String key, String value)
	{
		// Each command is one string extra on a local broadcast: "from_call" carries actions such
		// as accept, reject or start_mute, and "send_dtmf" carries one dial-pad character.
		Intent dialerguiIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		dialerguiIntent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(dialerguiIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		char pressedKey;

		// getNumber gives the digit, * or # this device's key map assigns to the key, or '\0' for
		// keys without one.
		KeyCharacterMap kmap = KeyCharacterMap.load(event.getDeviceId());

		pressedKey = kmap.getNumber(keyCode);

		// The call key accepts and the end-call key rejects; any other key returns false so
		// default handling, such as volume or back, still runs.
		if ((pressedKey >= '0' && pressedKey <= '9') || pressedKey == '#' || pressedKey == '*' || keyCode == KeyEvent.KEYCODE_DEL)
		{
			// dial-pad keys are consumed without further action
		}
		else if (keyCode == acceptKeyCode)
		{
			acceptCall();
		}
		else if (keyCode == KeyEvent.KEYCODE_ENDCALL)
		{
			rejectCall();
		}
		else
			return false;

		return true;
	}

	private void acceptCall()
	{
		sendCallCommand("from_call", "accept");
	}

	private void rejectCall()
	{
		sendCallCommand("from_call", "reject");
		// Rejecting also starts hiding the quality bar; accepting leaves it alone.
		hideQualityBar();
	}

	final void showOutgoingLayout()
	{
		// The volume keys now adjust the voice-call stream, and the end-call button replaces
		// accept/decline.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

		findViewById(R.id.accept_decline_button_space).setVisibility(View.INVISIBLE);
		findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	/**
	 * Turning on with the adapter off asks the user to enable it under request code 100, and
	 * onActivityResult continues from there. With the adapter on, Honeycomb and later look up the
	 * headset profile through BluetoothConnectListener, while older platforms send start_bluetooth
	 * directly. Turning off always sends stop_bluetooth.
	 */
	final void toggleBluetooth(boolean open)
	{
		if (open)
		{
			if (!bluetoothAdapter.isEnabled())
			{
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 100);
			}
			else
			{
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				{
					bluetoothProfileListener = new BluetoothConnectListener(this);

					bluetoothAdapter.getProfileProxy(this, bluetoothProfileListener, BluetoothProfile.HEADSET);
				}
				else
				{
					Toast.makeText(CallFrameGUIActivity.this, getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
					sendCallCommand("from_call", "start_bluetooth");
				}
			}
		}
		else
		{
			Toast.makeText(CallFrameGUIActivity.this, getString(R.string.bluetooth_off), Toast.LENGTH_SHORT).show();
			sendCallCommand("from_call", "stop_bluetooth");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the Bluetooth-enable request is handled: approval re-enters toggleBluetooth with
		// true, refusal unchecks the toggle.
		if (requestCode == 100)
		{
			if (resultCode == RESULT_OK)
			{
				toggleBluetooth(true);
			}
			else
			{
				// setChecked(false) notifies the toggle's BluetoothCheckListener when the state
				// changes.
				bluetoothButton.setChecked(false);
			}
		}
	}

	static void sendMuteCommand(CallFrameGUIActivity activity, boolean mute)
	{
		if (mute)
		{
			activity.sendCallCommand("from_call", "start_mute");
		}
		else
		{
			activity.sendCallCommand("from_call", "stop_mute");
		}
	}

	static void sendSpeakerCommand(CallFrameGUIActivity activity, boolean speakerOn)
	{
		if (speakerOn)
		{
			activity.sendCallCommand("from_call", "start_speaker");
			// The static flag follows each command, so readers of isSpeakerOn see the last choice
			// sent.
			isSpeakerOn = true;
		}
		else
		{
			activity.sendCallCommand("from_call", "stop_speaker");
			isSpeakerOn = false;
		}
	}

	/**
	 * The flag is inverted relative to the command name: true sends stop_sound, false sends
	 * start_sound.
	 */
	static void sendSoundCommand(CallFrameGUIActivity activity, boolean soundOff)
	{
		if (soundOff)
		{
			activity.sendCallCommand("from_call", "stop_sound");
		}
		else
		{
			activity.sendCallCommand("from_call", "start_sound");
		}
	}

	// Rates the link from the share of missing packets
	static void updateLinkQuality(CallFrameGUIActivity activity)
	{
		// With nothing received since the last reset the link shows as a network error, and the
		// counters are left as they are, so later packets add to them.
		if (PacketLossStats.getReceivedCount() == 0)
		{
			activity.linkQuality.setText(activity.getString(R.string.quality_network_error));
			activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
		}
		else
		{
			// Integer division by 5 gives the value compared against 20 and 40; e.g. 104 missing
			// gives 20 (good), 150 gives 30 (medium), 205 gives 41 (poor). Both counters are then
			// zeroed, so the next rating covers only new packets.
			int missingPercent = PacketLossStats.getMissingCount() / 5;
			PacketLossStats.resetMissingCount();
			PacketLossStats.resetReceivedCount();
			Log.i("QualityMonitor", "missing % is " + missingPercent);
			if (missingPercent <= 20)
			{
				activity.linkQuality.setText(activity.getString(R.string.quality_good));
				activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_online);
			}
			else if (missingPercent <= 40)
			{
				activity.linkQuality.setText(activity.getString(R.string.quality_medium));
				activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_away);
			}
			else
			{
				activity.linkQuality.setText(activity.getString(R.string.quality_poor));
				activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
			}
			// Text and icon are updated but kept hidden until showLinkQuality makes them visible.
			activity.linkQuality.setVisibility(View.GONE);
			activity.linkQualityImage.setVisibility(View.GONE);
		}
	}

	// Every few seconds of the call (CallStatusReceiver counts the duration updates)
	final void clearDurationUpdates()
	{
		// Zeroes the counter through the static helper; its returned 0 is dropped.
		resetDurationUpdates(this);
	}

	// Shows the latest link rating
	final void showLinkQuality()
	{
		linkQuality.setVisibility(View.VISIBLE);
		linkQualityImage.setVisibility(View.VISIBLE);
	}

	// On ringing and on connecting: the speaker toggle shows the speaker choice, and the link gets
	// rated while the call lasts
	final void setupInitialComponentState(boolean speakerOn)
	{
		// setChecked notifies SpeakerCheckListener only when the checked state actually changes.
		speakerButton.setChecked(speakerOn);
		LinkQualityMonitor.setRating(new LinkQualityRunnable(this));
	}

	/**
	 * Reports that no headset is connected and turns the Bluetooth toggle off, which notifies its
	 * BluetoothCheckListener if it was on.
	 */
	final void onNoBluetoothHeadset()
	{
		Toast.makeText(this, R.string.no_connected_device, Toast.LENGTH_LONG).show();
		bluetoothButton.setChecked(false);
	}
}
