/*
 * Runs the full-screen video call screen. onCreate reads the bitrate preference to pick the video
 * size and sizes the remote player view to the screen. It also takes a wifi lock, registers local
 * receivers and hooks EncoderSurfaceCallback and CameraReadyCallback onto the preview and player
 * surfaces. The preview callback calls createEncoder, and startPlaying builds the player and
 * stream controller for the chosen codec. Button taps go through onClick, mostly as local
 * broadcasts to the dialer, and the on-screen controls hide on a 5 s timer that a tap restarts.
 * Several static fields are read by other classes and outlive each instance.
 */
package com.elvalio.itelmobiledialer.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.customview.VideoTouchListener;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.DtmfTonePlayer;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;
import com.elvalio.itelmobiledialer.util.VideoSettings;
import com.elvalio.itelmobiledialer.video.encoding.Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H263PlusEncoder;
import com.elvalio.itelmobiledialer.video.encoding.H264Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H264ParameterSets;
import com.elvalio.itelmobiledialer.video.player.AlternateVideoPlayer;
import com.elvalio.itelmobiledialer.video.player.RenderingSurface;
import com.elvalio.itelmobiledialer.video.player.StandardVideoPlayer;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;
import com.elvalio.itelmobiledialer.video.stream.H263PlusStreamController;
import com.elvalio.itelmobiledialer.video.stream.H263StreamController;
import com.elvalio.itelmobiledialer.video.stream.H264StreamController;
import com.elvalio.itelmobiledialer.video.stream.StreamController;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class VideoCallFrameActivity extends Activity implements	SensorEventListener
{

	/**
	 * Static so EncoderSurfaceCallback can read and change it; the value carries over to later
	 * instances of this activity.
	 */
	public static int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
	public static int screenOrientation = Configuration.ORIENTATION_PORTRAIT;

	/**
	 * Set true by createEncoder when its codec branch finishes without throwing.
	 */
	public static boolean encoderStarted = false;

	/**
	 * Static handle to the camera preview surface so EncoderSurfaceCallback.surfaceChanged can
	 * reach it; reassigned in each onCreate.
	 */
	public static SurfaceView localPreview;
	static String LOG_TAG = "VideoCallFrameActivity";
	public static boolean callOnHold = false;
	/**
	 * Screen size in pixels and the computed player view size, all filled in onCreate.
	 */
	public static double screenWidth = 1;
	public static double screenHeight = 1;
	public static double videoViewWidth = 240;
	public static double videoViewHeight = 320;

	SurfaceView videoPlayerView;

	StreamController streamController;
	private String phoneNumber;
	/**
	 * Capture and decode resolution in pixels, chosen in onCreate from the bitrate preference and
	 * passed to the camera, the encoder and the player.
	 */
	int videoWidth, videoHeight;
	private ImageView muteButton, speakerButton;

	ImageView keypadButton;

	private ImageView holdButton;
	ImageView handleImage;

	private MultiDirectionSlidingDrawer dialpadDrawer;

	/**
	 * Volume stream that was active before onCreate switched to STREAM_VOICE_CALL; onDestroy
	 * restores it.
	 */
	private int savedVolumeStream;

	private WifiManager.WifiLock wifiLock;

	float density;

	Timer hideTimer;

	TimerTask hideTimerTask;

	GestureDetectorCompat gestureDetector;

	Animation buttonsSlideDownAnim, buttonsSlideUpAnim, durationSlideUpAnim,
			durationSlideDownAnim;

	/**
	 * Milliseconds since the epoch of the last single tap, set in handleSingleTap.
	 */
	long lastTouchTime;
	SurfaceHolder.Callback playerSurfaceCallback, cameraSurfaceCallback;

	CameraManager cameraManager;
	VideoTouchListener touchListener;
	Animation.AnimationListener buttonsAnimationListener,
			durationAnimationListener;

	TextView nameTextView;
	TextView timerTextView;
	SharedPreferences prefs;

	/**
	 * "MEDIUM" after enlargePreview, "SMALL" after shrinkPreview.
	 */
	public String previewSize = "MEDIUM";

	LinearLayout buttonsLayout = null, durationLayout = null;

	CallWatchdog watchdog = new CallWatchdog(this);

	String videoBitrateName = VideoSettings.bitrateNames[2];

	VideoPlayer player = null;

	private H264ParameterSets h264ParameterSets = null;

	Encoder encoder = null;

	volatile boolean frameReady = false;

	/**
	 * 264 selects the H.264 classes, 263 the H.263 classes and 2631998 the H263Plus classes;
	 * onCreate replaces this default with the "codec_type" extra.
	 */
	int codecType = 264;

	Handler mainHandler = null;

	private BroadcastReceiver killReceiver = new KillReceiver(this);

	private BroadcastReceiver openDecoderReceiver = new OpenDecoderReceiver(this);

	BroadcastReceiver dialerReceiver = new DialerReceiver(this);
	private boolean muted = false;
	private boolean speakerOn = false;
	private final DtmfTonePlayer dtmfPlayer = new DtmfTonePlayer();

	/**
	 * Sends an in-process local broadcast with action "kill_video_activity" and the message under
	 * "video_crashed"; any receiver registered for that action, such as killReceiver in onCreate,
	 * gets it.
	 */
	public static void broadcastKill(final Context context,
			final String crashMessage)
	{
		final Intent killIntent = new Intent("kill_video_activity");
		killIntent.putExtra("video_crashed", crashMessage);
		LocalBroadcastManager.getInstance(
				context).sendBroadcast(killIntent);
	}

	/**
	 * Same in-process mechanism with action "open_ffmpeg_decoder" and no extras;
	 * openDecoderReceiver listens for it.
	 */
	public static void openFfmpegDecoder(final Context context)
	{
		final Intent openDecoderIntent = new Intent("open_ffmpeg_decoder");
		LocalBroadcastManager.getInstance(
				context).sendBroadcast(openDecoderIntent);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i("VideoCallFrameActivity", "onCreate");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_main);

		// Handler on the main looper; postCallEnd uses it to run RejectRunnable on the UI thread.
		mainHandler = new Handler(getMainLooper());

		// Show over the lock screen, turn the screen on and keep it on
		// during the call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Creating or acquiring the lock may fail; the error is only logged, and releaseWifiLock
		// later copes with a null or unheld lock.
		try
		{
			final WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,
					"MobileDialer");
			wifiLock.acquire();
		} catch (final Exception e)
		{
			Log.e("MobileDialer", "WifiLock: ", e);
		}

		// Every receiver registered in onCreate is unregistered in onDestroy, so any new
		// registration needs a matching removal there.
		LocalBroadcastManager.getInstance(
				this).registerReceiver(killReceiver, new IntentFilter("kill_video_activity"));
		LocalBroadcastManager.getInstance(
				this).registerReceiver(openDecoderReceiver, new IntentFilter("open_ffmpeg_decoder"));

		prefs = getSharedPreferences("MobileDialer",
				Context.MODE_PRIVATE);
		// The stored index defaults to 2 and indexes VideoSettings.bitrateNames directly, so it
		// must lie within that array.
		final int bitrateIndex = prefs
				.getInt("video_bitrate", 2);
		videoBitrateName = VideoSettings.bitrateNames[bitrateIndex];

		// Names at index 0 and 1 both give 640x480; any other name gives 320x240.
		if (videoBitrateName.equalsIgnoreCase(VideoSettings.bitrateNames[0]))
		{
			videoWidth = 640;
			videoHeight = 480;
		} else if (videoBitrateName.equalsIgnoreCase(VideoSettings.bitrateNames[1]))
		{
			videoWidth = 640;
			videoHeight = 480;
		} else
		{
			videoWidth = 320;
			videoHeight = 240;
		}

		final WindowManager wm = getWindowManager();

		final int currentapiVersion = Build.VERSION.SDK_INT;

		// Display.getSize exists from API 13 (HONEYCOMB_MR2); older devices fall back to the
		// deprecated width and height getters.
		if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			final Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else
		{
			final Display d = wm.getDefaultDisplay();
			screenWidth = d.getWidth();
			screenHeight = d.getHeight();
		}

		screenOrientation = getResources().getConfiguration().orientation;

		density = getResources().getDisplayMetrics().density;

		videoPlayerView = (SurfaceView) findViewById(R.id.videoPlayer);

		localPreview = (SurfaceView) findViewById(R.id.cameraPreview);
		buttonsLayout = (LinearLayout) findViewById(R.id.view);
		durationLayout = (LinearLayout) findViewById(R.id.durationView);
		nameTextView = (TextView) findViewById(R.id.nametview);
		timerTextView = (TextView) findViewById(R.id.timertview);

		speakerButton = (ImageView) findViewById(R.id.speaker_button);
		keypadButton = (ImageView) findViewById(R.id.keypad_button);
		muteButton = (ImageView) findViewById(R.id.mute_button);
		holdButton = (ImageView) findViewById(R.id.hold_button);
		dialpadDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.dialpad_drawer);
		handleImage = (ImageView) findViewById(R.id.handle);
		dialpadDrawer.setOnDrawerOpenListener(new DialpadDrawerListener(this));
		dialpadDrawer.setOnDrawerCloseListener(new DialpadDrawerCloseListener(this));

		/** Setting the Video View Here **/
		final android.view.ViewGroup.LayoutParams viewParams = videoPlayerView
				.getLayoutParams();

		final double videoResolutionRatio = (double) (videoWidth)
				/ (videoHeight);
		final double screenResolutionRatio = (screenHeight) / (screenWidth);

		// Compares height/width of the screen with width/height of the video. For a 320x240 video
		// (1.333) on a 1080x1920 portrait screen (1.778), the screen ratio is larger, so the view
		// is 1080 wide and 1080*320/240 = 1440 high. On a 1920x1080 landscape screen (0.5625), the
		// view is 1080 high and 1080*240/320 = 810 wide.
		if (screenResolutionRatio > videoResolutionRatio)
		{// fit to the screen width

			videoViewWidth = screenWidth;
			videoViewHeight = (screenWidth)
					* (videoWidth)
					/ (videoHeight);
		} else
		{// fit to the screen height
			videoViewHeight = screenHeight;
			videoViewWidth = (screenHeight)
					* (videoHeight)
					/ (videoWidth);

		}

		viewParams.width = (int) videoViewWidth;
		viewParams.height = (int) videoViewHeight;
		videoPlayerView.setLayoutParams(viewParams);

		try
		{
			// Places the preview at the player's x and at half its y; any failure is only logged.
			final float x = videoPlayerView.getX();
			final float y = videoPlayerView.getY();
			localPreview.setY(y / 2);
			localPreview.setX(x);
		} catch (final Exception e)
		{
			e.printStackTrace();
		}

		// The launching intent must carry "codec_type" as a decimal string and "number".
		// Integer.parseInt throws NumberFormatException when the extra is missing or not numeric.
		codecType = Integer.parseInt(getIntent().getExtras().getString(
				"codec_type"));
		phoneNumber = getIntent().getExtras().getString("number");
		nameTextView.setText(phoneNumber);

		// Shows the contact name when ContactUtils finds one, otherwise the raw number set just
		// above.
		String name = ContactUtils.getContactName(this,
				phoneNumber);
		if (name == null)
		{
			name = phoneNumber;
		}

		nameTextView.setText(name);

		watchdog.start();

		// The surface callbacks are added only after codecType, the video size and prefs are set,
		// because EncoderSurfaceCallback.surfaceCreated calls createEncoder, which reads them.
		cameraSurfaceCallback = new EncoderSurfaceCallback(this);

		playerSurfaceCallback = new CameraReadyCallback(this);

		localPreview.getHolder().addCallback(cameraSurfaceCallback);
		videoPlayerView.getHolder().addCallback(playerSurfaceCallback);

		buttonsAnimationListener = new ButtonsAnimationListener(this);

		durationAnimationListener = new DurationAnimationListener(this);

		// Buttons slide animations
		buttonsSlideDownAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.buttons_slide_down);
		buttonsSlideUpAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.buttons_slide_up);
		// The buttons' slide-down and the duration bar's slide-up share buttonsAnimationListener;
		// the opposite pair shares durationAnimationListener.
		buttonsSlideDownAnim.setAnimationListener(buttonsAnimationListener);

		buttonsSlideUpAnim.setAnimationListener(durationAnimationListener);

		durationSlideUpAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.duration_slide_up);
		durationSlideDownAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.duration_slide_down);
		durationSlideUpAnim.setAnimationListener(buttonsAnimationListener);
		durationSlideDownAnim.setAnimationListener(durationAnimationListener);

		lastTouchTime = 0;

		// Daemon timer, so its thread does not keep the process alive. The first hide of the
		// controls runs 5 s after creation, and resetHideTimer later replaces both the timer and
		// the task.
		hideTimer = new Timer(true);
		hideTimerTask = new HideControlsTask(this);

		hideTimer.schedule(hideTimerTask, 5000);

		LocalBroadcastManager.getInstance(
				this).registerReceiver(dialerReceiver, new IntentFilter(
				"com.elvalio.dialer.broadcastfromdialer"));

		final RelativeLayout rl = (RelativeLayout) findViewById(R.id.mainRelativeLayout);

		touchListener = new VideoTouchListener(this, this,
				localPreview, rl);

		localPreview.setOnTouchListener(touchListener);

		gestureDetector = new GestureDetectorCompat(this,
				new GestureListener(this));

		savedVolumeStream = getVolumeControlStream();
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

		// setSpeaker changes speakerButton's background, so it must run after that view is looked
		// up above.
		setSpeaker(true);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev)
	{
		// Every touch on the activity goes through the gesture detector first, then to the default
		// handling, whose result is returned.
		gestureDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onResume()
	{
		Log.i("VideoCallFrameActivity", "onResume");
		super.onResume();
		ForegroundTracker.onActivityResumed();

		// If the shared SIP call state is already READY when the screen resumes, the activity
		// closes at once.
		if (SIPProvider.callState == CallState.READY)
		{
			finish();
			return;
		}

	}

	@Override
	public void onConfigurationChanged(final Configuration configuration)
	{

		final int rotation = getWindowManager().getDefaultDisplay()
				.getRotation();
		// Passes the display's current rotation and the video size to the camera manager before
		// the default handling; cameraManager is set only once the preview surface has been
		// created.
		cameraManager.updateRotation(rotation, videoWidth, videoHeight);

		super.onConfigurationChanged(configuration);
	}

	@Override
	protected void onPause()
	{
		Log.i("VideoCallFrameActivity", "onPause");

		ForegroundTracker.onActivityPaused();
		super.onPause();

	}

	@Override
	protected void onDestroy()
	{

		Log.i("VideoCallFrameActivity", "onDestroy");

		// Tear-down mirrors onCreate: the watchdog, the three local receivers, speaker off, the
		// original volume stream and the wifi lock.
		watchdog.cancel();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(killReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(openDecoderReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);

		setSpeaker(false);
		setVolumeControlStream(savedVolumeStream);
		releaseWifiLock();

		super.onDestroy();
	}

	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy)
	{

	}

	/**
	 * Hides the call screen while the proximity sensor is covered, e.g. when
	 * the user holds the phone to the ear
	 */
	@Override
	public void onSensorChanged(final SensorEvent event)
	{
		final Window window = this.getWindow();
		final WindowManager.LayoutParams lp = this.getWindow().getAttributes();

		final ViewGroup vg = (ViewGroup) window.getDecorView().findViewById(
				android.R.id.content);
		// The first child of android.R.id.content is the root of the layout set by setContentView.
		final View view = vg.getChildAt(0);

		// A reading above zero shows the content and clears FLAG_FULLSCREEN; a reading of zero
		// hides it and sets the flag.
		if (event.values[0] > 0.0)
		{
			lp.flags = lp.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			view.setVisibility(View.VISIBLE);

		} else
		{
			lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
			view.setVisibility(View.INVISIBLE);

		}
		window.setAttributes(lp);

	}

	/**
	 * Returns null when codecType is neither 264 nor 2631998, or when an encoder constructor
	 * throws. An exception from any step also calls finish(). EncoderSurfaceCallback treats a null
	 * result as failure.
	 */
	protected final Encoder createEncoder()
	{
		Encoder encoder = null;
		try
		{
			if (codecType == 264)
			{
				Log.i(LOG_TAG, "VIDEO_SELECTED_CODEC_LIBRARY_FOR_NEXT_RUN_FOR_H264" + " : "
						+ prefs.getString("video_selected_codec_for_next_run_for_h264", "video_codec_library_undefined"));
				encoder = new H264Encoder(videoWidth,
						videoHeight, this);
				ColorFormatAndRotationHandler.setFrameSize(videoHeight,
						videoWidth);// for streaming
				// Base timestamp in microseconds (nanoTime / 1000), taken just before start.
				encoder.setBaseTimestamp(System.nanoTime() / 1000L);
				encoder.start();
			} else if (codecType == 2631998)
			{
				encoder = new H263PlusEncoder(videoWidth,
						videoHeight, this);
				ColorFormatAndRotationHandler.setFrameSize(videoHeight,
						videoWidth);// for streaming
				encoder.setBaseTimestamp(System.nanoTime() / 1000L);
				encoder.start();
			}
			encoderStarted = true;

		} catch (final Exception e)
		{
			e.printStackTrace();
			finish();
		}

		return encoder;
	}

	/**
	 * Keeps speakerOn and the button background in step with the start_speaker or stop_speaker
	 * message sent to the dialer.
	 */
	private void setSpeaker(final boolean on)
	{
		if (on)
		{
			sendDialerIntent("from_call", "start_speaker");
			speakerOn = true;
			speakerButton.setBackgroundResource(R.drawable.btn_rec_pressed);
		} else
		{
			sendDialerIntent("from_call", "stop_speaker");
			speakerOn = false;
			speakerButton.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	final void postCallEnd()
	{
		// Posts rather than calls, so the reject runs on the main thread on a later loop turn even
		// when postCallEnd is called from another thread.
		mainHandler.post(new RejectRunnable());
	}

	private void sendDialerIntent(final String key, final String value)
	{
		// Every dialer command travels as this one local broadcast action with a single key/value
		// extra, e.g. from_call=reject or send_dtmf=5.
		final Intent guiIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		guiIntent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(guiIntent);
	}

	public void onClick(final View v)
	{

		// Any clicked view whose id isn't listed below is treated as a keypad key and must be a
		// TextView, since the default branch casts it.
		switch (v.getId())
		{

		case R.id.endcall_button:
		{
			rejectCall();
			break;
		}

		case R.id.mute_button:
		{

			// Mute state is kept only in muted; the dialer is told through start_mute or
			// stop_mute.
			final boolean mute = !muted;
			if (mute)
			{
				Toast.makeText(this,
						getString(R.string.mute_on),
						Toast.LENGTH_SHORT).show();
				sendDialerIntent("from_call", "start_mute");
				muted = true;
				muteButton.setBackgroundResource(R.drawable.btn_rec_pressed);
			} else
			{
				Toast.makeText(this,
						getString(R.string.mute_off),
						Toast.LENGTH_SHORT).show();
				sendDialerIntent("from_call", "stop_mute");
				muted = false;
				muteButton.setBackgroundColor(Color.TRANSPARENT);
			}
			break;
		}
		case R.id.speaker_button:
		{
			setSpeaker(!speakerOn);

			break;
		}
		case R.id.keypad_button:
		{
			if (!dialpadDrawer.isOpened())
			{
				dialpadDrawer.open();
				keypadButton.setBackgroundResource(R.drawable.btn_rec_pressed);
			} else
			{
				dialpadDrawer.close();
				keypadButton.setBackgroundColor(Color.TRANSPARENT);
			}
			break;
		}
		case R.id.hold_button:
		{
			// Flips the static flag only; nothing is sent to the dialer here.
			callOnHold = !callOnHold;
			break;
		}
		case R.id.cameraSwitchButton:
		{
			Toast.makeText(getApplicationContext(), "Switching Camera",
					Toast.LENGTH_SHORT).show();
			// Requires cameraManager, which exists only after the preview surface has been
			// created.
			cameraManager.switchCamera(videoWidth, videoHeight, screenOrientation);
			break;
		}
		default:
		{
			// the keypad's keys: the digit goes to the dialer, its tone sounds here
			final String digit = ((TextView) v).getText().toString();
			sendDialerIntent("send_dtmf", digit);
			// indexOf maps "0" to "9" onto 0 to 9, "*" onto 10 and "#" onto 11; any other label
			// gives -1.
			dtmfPlayer.playTone("0123456789*#".indexOf(digit));
		}
		}
	}

	public final void enlargePreview()
	{
		final View parent = (View) localPreview.getParent();
		final android.view.ViewGroup.LayoutParams vp = localPreview
				.getLayoutParams();
		// Converts dp to pixels, adding 0.5 before truncation to round; with density 2.0, 120x160
		// dp becomes 240x320 px.
		final int width = (int) ((120 * density) + 0.5f);
		final int height = (int) ((160 * density) + 0.5f);
		vp.width = width;
		vp.height = height;
		localPreview.setLayoutParams(vp);
		try
		{
			final float offsetX = (45 * density) + 0.5f;
			final float offsetY = (60 * density) + 0.5f;
			final float parentX = parent.getX();
			final float parentY = parent.getY();
			final float previewX = localPreview.getX();
			final float previewY = localPreview.getY();
			// A preview at or past the parent's left or top edge is pushed inward by 45 dp or 60
			// dp on that axis; a preview already inside keeps its position.
			if (previewX <= parentX)
			{
				localPreview.setX(parentX + offsetX);
			}
			if (previewY <= parentY)
			{
				localPreview.setY(parentY + offsetY);
			}

		} catch (final Exception e)
		{
			e.printStackTrace();

		}

		previewSize = "MEDIUM";
	}

	public final void shrinkPreview()
	{
		final android.view.ViewGroup.LayoutParams vp = localPreview
				.getLayoutParams();
		// Resizes without moving the preview; with density 2.0, 75*2+0.5 = 150.5 truncates to 150
		// and the height becomes 200 px.
		final int width = (int) ((75 * density) + 0.5f);
		final int height = (int) ((100 * density) + 0.5f);
		vp.width = width;

		vp.height = height;
		localPreview.setLayoutParams(vp);

		previewSize = "SMALL";
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// Maps the key code to its numeric character on the sending device's keymap. Digit, '*',
		// '#' and delete keys are consumed with no further effect; other keys return false without
		// the default handling.
		final KeyCharacterMap kchar = KeyCharacterMap.load(event.getDeviceId());
		final char input = kchar.getNumber(keyCode);
		if ((input >= '0' && input <= '9') || input == '#' || input == '*'
				|| keyCode == KeyEvent.KEYCODE_DEL)
		{
			return true;
		}
		return false;
	}

	final void rejectCall()
	{

		// Tells the dialer to reject, queues RejectRunnable on the main handler, then stops the
		// incoming stream; streamController must already be set by startPlaying.
		sendDialerIntent("from_call", "reject");
		postCallEnd();
		streamController.stop();
	}

	public final void releaseWifiLock()
	{
		// Does nothing when the lock was never created or is no longer held, so repeated calls are
		// harmless.
		if (wifiLock != null && wifiLock.isHeld())
		{
			wifiLock.release();
		}
	}

	/**
	 * Cancels the given timer and task, then schedules a fresh hide 5 s from now, kept in
	 * hideTimer and hideTimerTask for the next reset.
	 */
	public final void resetHideTimer(final Timer timer, final TimerTask task)
	{
		if (timer != null)
		{
			timer.cancel();
		}
		// A cancelled Timer cannot schedule again, so a fresh one is created on every reset.
		hideTimer = new Timer(true);
		if (task != null)
		{
			task.cancel();
		}
		hideTimerTask = new DelayedHideTask(this);
		hideTimer.schedule(hideTimerTask, 5000);
	}

	public final void handleSingleTap()
	{
		lastTouchTime = System.currentTimeMillis();
		Log.w("SingleTap", "visilibility : " + buttonsLayout.getVisibility());
		// Hidden controls slide back in together with the duration bar; visible ones only get
		// their hide countdown restarted. Any other visibility, such as GONE, is left as it is.
		if (buttonsLayout.getVisibility() == View.INVISIBLE)
		{
			buttonsLayout.setVisibility(View.VISIBLE);
			buttonsLayout.startAnimation(buttonsSlideUpAnim);
			durationLayout.setVisibility(View.VISIBLE);
			durationLayout.startAnimation(durationSlideDownAnim);
		} else if (buttonsLayout.getVisibility() == View.VISIBLE)
		{
			resetHideTimer(hideTimer, hideTimerTask);
		}
	}

	final void startPlaying(final RenderingSurface surface, final boolean alternate)
	{
		Log.d("VideoCallFrameActivity", "startPlaying() function called");
		try
		{
			try
			{
				// Stops the earlier stream controller and player and releases the player before
				// building new ones; errors in that teardown are only logged.
				if (player != null)
				{
					streamController.stop();
					player.stop();
					player.release();
				}
			} catch (final Exception e)
			{
				e.printStackTrace();
			}

			// 264 builds the H.264 player and controller; any other codec uses player type 263,
			// with the controller picked by 263 or 2631998.
			if (codecType == 264)
			{
				Log.d(LOG_TAG, "H.264");
				if (alternate)
				{
					player = new AlternateVideoPlayer(264, this);
				} else
				{
					player = new StandardVideoPlayer(264, this);
				}
				player.setResolution(videoWidth, videoHeight);
				player.setSurface(surface);
				streamController = new H264StreamController(player);
			} else
			{
				Log.d(LOG_TAG, "H.263");
				if (alternate)
				{
					player = new AlternateVideoPlayer(263, this);
				} else
				{
					player = new StandardVideoPlayer(263, this);
				}
				player.setResolution(videoWidth, videoHeight);
				player.setSurface(surface);
				if (codecType == 263)
				{
					streamController = new H263StreamController(player);
				} else if (codecType == 2631998)
				{
					streamController = new H263PlusStreamController(player);
				}
			}
			// Only NumberFormatException and SocketException are caught here; any other exception
			// reaches the caller.
			streamController.start();
		} catch (final NumberFormatException e)
		{
			e.printStackTrace();
		} catch (final SocketException e)
		{
			e.printStackTrace();
		}
	}

	final class RejectRunnable implements Runnable
	{
		@Override
		public void run()
		{
			// Runs on the main thread through postCallEnd and calls reject on the object returned
			// by SIPProvider.getOutgoingSelf().
			SIPProvider.getOutgoingSelf().reject();
		}
	}
}
