package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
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

/** Sign-up: both screens against the sign-in service stand-in through the core, and the PIN verification's rules. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<?>> started = new ArrayList<>();

	@After
	public void tearDown() {
		for (ActivityController<?> c : started) {
			c.destroy();
		}
	}

	private <T extends SignupActivity> T start(Class<T> type) {
		ActivityController<T> c = Robolectric.buildActivity(type).setup();
		started.add(c);
		return c.get();
	}

	private static void reply(String requestType) {
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
				.sendBroadcast(new Intent("com.elvalio.itelmobiledialer.signupintent").putExtra("requesttype", requestType));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(SignupActivity activity, int field, String text, String button) {
		((EditText) activity.findViewById(field)).setText(text);
		if (button.equals("signup")) {
			activity.onSignupClick(null);
		} else {
			activity.onPinClick(null);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** With no reply to the verification it asks at once and every 2 s; at 20 s it fails. A failed reply ends it at the next tick. */
	@Test
	public void pinIsVerifiedEvery2sFor20sThenFails() {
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19900));
		assertEquals(4 + 9, requests.size()); // a tick every 2 s
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(app.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.activationInProgress);

		SignupActivityWithSMS withSms = start(SignupActivityWithSMS.class);
		type(withSms, R.id.signup_number, "60170000001", "signup");
		reply("sms_ack");
		type(withSms, R.id.signup_pin, "9999", "pin");
		reply("pin_received");
		reply("failed");
		int asked = requests.size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(app.getString(R.string.signup_failed), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(asked, requests.size());
	}
}
