/*
 * Holds the fixture shared by the dialer tests. start clears what an earlier test left, brings up
 * VoipServer and the contacts provider, stores the account and launches RootActivity. The other
 * helpers build on it to reach a registered dialer, an open call screen or a connected call.
 * Screens are driven by clicking views and running the main looper, and waitFor keeps up with the
 * network threads by alternating looper time with real sleeps.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.ContactsProvider;
import standin.SipUser;
import standin.VoipServer;

/** The app started as its user would, beside the stand-in server and a far party (Bob, a contact). */
final class Phone
{
	static final String ME = "60111111111", BOB = "60123456702";
	/**
	 * This is recreated by every start, so each test talks to a fresh SipUser for BOB.
	 */
	static SipUser bob;

	static RootActivity start(String password) throws Exception
	{
		// the provider and the broadcast manager outlive a test: end its call, drop its screens' receivers
		if (SIPProvider.getInstance() != null)
			SIPProvider.getInstance().reject();
		// Nulling the singleton's field makes the next getInstance build a new manager with no
		// receivers.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		VoipServer.start();
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		bob = new SipUser(BOB, "secret-bob");
		// commit writes synchronously, so the RootActivity built next reads this account.
		RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("username", ME).putString("password", password).commit();
		return Robolectric.buildActivity(RootActivity.class).setup().get();
	}

	static ITelMobileDialerGUI registeredDialer() throws Exception
	{
		RootActivity root = start("secret-me");
		// Registration completes off the main thread, so waitFor polls the static flag.
		waitFor(() -> SIPProvider.registered);
		return (ITelMobileDialerGUI) root.getLocalActivityManager().getActivity("dialer");
	}

	/** Runs the main thread, its clock going as the real one, until the condition holds while the network threads work. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// 500 rounds of 10 ms looper time plus 10 ms sleep give up after about 5 s of main-thread
		// time and at least 5 s of real sleep.
		for (int i = 0; i < 500; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean())
				return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** Clicks each button whose text is one of these characters, in order; the commands they send are taken. */
	static void press(Activity activity, String keys)
	{
		for (char key : keys.toCharArray())
			press(activity.getWindow().getDecorView(), String.valueOf(key));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(View view, String text)
	{
		// Every matching Button in the tree is clicked, not only the first, because the search
		// goes on after a match.
		if (view instanceof Button && text.contentEquals(((Button) view).getText()))
			view.performClick();
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				press(((ViewGroup) view).getChildAt(i), text);
	}

	static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The call screen the dialer started, built by the host at once, before the server's answers are taken. */
	static ActivityController<CallFrameGUIActivity> callScreen(String direction) throws InterruptedException
	{
		// A one-element array lets the lambda store the intent it finds; the intent is taken once
		// before waiting, in case the dialer has already started it.
		Intent[] started = { shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() };
		if (started[0] == null)
			waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// The from_dialer extra must name the expected direction, outgoing or incoming, before the
		// screen is built.
		assertEquals(direction, started[0].getStringExtra("from_dialer"));
		return Robolectric.buildActivity(CallFrameGUIActivity.class, started[0]).setup();
	}

	/** A call to Bob, answered. */
	static ActivityController<CallFrameGUIActivity> connectedCall() throws Exception
	{
		ITelMobileDialerGUI dialer = registeredDialer();
		press(dialer, BOB);
		dialer.findViewById(R.id.call_button).performClick();
		ActivityController<CallFrameGUIActivity> screen = callScreen("outgoing");
		bob.await("INVITE");
		bob.answer();
		waitFor(() -> text(screen.get(), R.id.statustview).equals("Connected"));
		return screen;
	}

	/** The newest call-log row: number, duration, type. */
	static String lastCallLog()
	{
		Cursor c = ImsDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getCallLogs(1);
		c.moveToFirst();
		// The row format is number, duration and type separated by spaces; for example, BOB + " 3
		// 0" for a three-second outgoing call.
		String row = c.getString(c.getColumnIndex("number")) + " " + c.getLong(c.getColumnIndex("duration")) + " " + c.getInt(c.getColumnIndex("type"));
		c.close();
		return row;
	}
}
