/*
 * Runs the sign-up screens against SignupServer through the app's broadcasts, and checks the PIN
 * verification timer. Screens are built through start, which records each controller so that
 * tearDown destroys them after the test. reply and type push a signupintent reply or a
 * field-and-button action, then idle the main looper so the resulting work has run before the next
 * check. The last test needs no server: it records every dialerguiintent request, feeds the
 * replies itself and steps the looper clock to count the verification ticks.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static com.elvalio.itelmobiledialer.dialer.Phone.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.SignupServer;

/** Sign-up: both screens against the sign-in service stand-in through the core, and the PIN verification's rules. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<?>> started = new ArrayList<>();

	@After
	public void tearDown() {
		// Destroying every screen the test built keeps none of them alive into the next test.
		for (ActivityController<?> c : started) {
			c.destroy();
		}
	}

	private <T extends SignupActivity> T start(Class<T> type) {
		ActivityController<T> c = Robolectric.buildActivity(type).setup();
		started.add(c);
		return c.get();
	}

	/**
	 * Delivers a reply on the signup action, with requesttype telling the screen which step it
	 * answers.
	 */
	private static void reply(String requestType) {
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
				.sendBroadcast(new Intent("com.elvalio.itelmobiledialer.signupintent").putExtra("requesttype", requestType));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(SignupActivity activity, int field, String text, String button) {
		((EditText) activity.findViewById(field)).setText(text);
		// "signup" calls onSignupClick; any other button string calls onPinClick.
		if (button.equals("signup")) {
			activity.onSignupClick(null);
		} else {
			activity.onPinClick(null);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The start with no account, the core and the sign-in service running. */
	private RootActivity startWithNoAccount() throws Exception {
		// Unlike Phone.start, no account is written here; the first test shows that RootActivity
		// then starts SignupActivity.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		SignupServer.start();
		return Robolectric.buildActivity(RootActivity.class).setup().get();
	}

	@Test
	public void withNoAccountTheStartSignsUpByTheSmsPinAndRegisters() throws Exception {
		startWithNoAccount();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(SignupActivity.class.getName(), next.getComponent().getClassName());
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, next).setup().get();
		type(signup, R.id.signup_number, "60177000001", "signup");
		waitFor(signup::isFinishing);
		assertEquals(app.getString(R.string.signup_success), ShadowToast.getTextOfLatestToast());
		SharedPreferences account = app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		assertEquals("60177000001", account.getString("username", null));
		// The password saved on success is four digits.
		assertTrue(account.getString("password", "").matches("\\d{4}"));
		waitFor(() -> ITelMobileDialerGUI.statusTitle.equals("60177000001 · registered"));
	}

	@Test
	public void typedPinSignsUpAndAWrongOneFails() throws Exception {
		startWithNoAccount();
		SignupActivityWithSMS signup = start(SignupActivityWithSMS.class);
		type(signup, R.id.signup_number, "60177000002", "signup");
		// The PIN row appears once the service has answered the number.
		waitFor(() -> signup.findViewById(R.id.signup_pin_row).getVisibility() == View.VISIBLE);
		type(signup, R.id.signup_pin, "x", "pin");
		waitFor(() -> app.getString(R.string.signup_failed).equals(ShadowToast.getTextOfLatestToast()));
		// The newest SMS_RECEIVED broadcast is taken; the body of its first PDU is the PIN typed
		// next.
		Intent sms = shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getAction().endsWith("SMS_RECEIVED")).reduce((a, b) -> b).get();
		type(signup, R.id.signup_pin, SmsMessage.createFromPdu((byte[]) ((Object[]) sms.getExtras().get("pdus"))[0]).getMessageBody(), "pin");
		waitFor(() -> ITelMobileDialerGUI.statusTitle.equals("60177000002 · registered"));
		assertTrue(signup.isFinishing());
		assertEquals("60177000002", app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("username", null));
	}

	/** With no reply to the verification it asks at once and every 2 s; at 20 s it fails. A failed reply ends it at the next tick. */
	@Test
	public void pinIsVerifiedEvery2sFor20sThenFails() {
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		List<Intent> requests = new ArrayList<>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				requests.add(intent);
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
		SignupActivity activity = start(SignupActivity.class);
		type(activity, R.id.signup_number, "60170000001", "signup");
		reply("sms_ack");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.signup_pin_row).getVisibility());
		type(activity, R.id.signup_pin, "1234", "pin");
		reply("pin_received");
		assertEquals(4, requests.size()); // signup, pin, then pinverification at once and at the first tick
		Intent last = requests.get(3);
		assertEquals("pinverification", last.getStringExtra("requesttype"));
		assertEquals("60170000001", last.getStringExtra("number"));
		assertEquals("1234", last.getStringExtra("pin"));
		// 19.9 s after the first tick covers the ticks at 2, 4 … 18 s, which is nine more
		// requests, and stops just short of the 20 s limit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19900));
		assertEquals(4 + 9, requests.size()); // a tick every 2 s
		// No toast has been shown yet in this test.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Passing 20 s ends the wait with the invalid_password toast and clears
		// activationInProgress.
		assertEquals(app.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.activationInProgress);

		SignupActivityWithSMS withSms = start(SignupActivityWithSMS.class);
		type(withSms, R.id.signup_number, "60170000001", "signup");
		reply("sms_ack");
		type(withSms, R.id.signup_pin, "9999", "pin");
		reply("pin_received");
		// A failed reply does not act at once; the next tick, within 2 s, shows signup_failed.
		reply("failed");
		int asked = requests.size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(app.getString(R.string.signup_failed), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// Twenty more seconds add no request, so the timer stopped after the failure.
		assertEquals(asked, requests.size());
	}
}
