/*
 * Checks the dialer tab's own features after Phone.start: the registration state in the title, the
 * call-through button's system call intent, the live rate and duration for a typed number, and the
 * number field's copy, paste and select-all tooltip.
 */
package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.dialer.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start and the dialer screen's own jobs: registration, call-through, rate, the number's tooltip. */
@RunWith(RobolectricTestRunner.class)
public class DialerTest
{
	@Test
	public void startShowsTheDialerTabWithTheRegisteredAccount() throws Exception
	{
		RootActivity root = start("secret-me");
		// The tab host opens on the dialer tab, and that tab's status_title view shows the same
		// static statusTitle the test waits on.
		assertEquals("dialer", root.getTabHost().getCurrentTabTag());
		waitFor(() -> ITelMobileDialerGUI.statusTitle.equals(ME + " · registered"));
		assertEquals(ITelMobileDialerGUI.statusTitle, text(root.getLocalActivityManager().getActivity("dialer"), R.id.status_title));
	}

	@Test
	public void aWrongPasswordLeavesTheAccountUnregistered() throws Exception
	{
		start("wrong");
		// The title switches to not registered, and SIPProvider.registered stays false.
		waitFor(() -> ITelMobileDialerGUI.statusTitle.equals(ME + " · not registered"));
		assertEquals(false, SIPProvider.registered);
	}

	@Test
	public void callThroughDialsTheAccessNumberAndLogsTypeThree() throws Exception
	{
		ITelMobileDialerGUI dialer = registeredDialer();
		press(dialer, "447700900");
		dialer.findViewById(R.id.callthrough_button).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The URI arrives encoded, so %2B and %2C are turned back into + and , before comparing:
		// the access number, a comma, then the dialled digits.
		assertEquals("tel:+60300000000,447700900", call.getData().toString().replace("%2B", "+").replace("%2C", ","));
		// The call-through is logged with duration 0 and type 3.
		assertEquals("447700900 0 3", lastCallLog());
	}

	@Test
	public void aTypedNumberShowsItsRateAndTheLongestDuration() throws Exception
	{
		ITelMobileDialerGUI dialer = registeredDialer();
		press(dialer, "6012555");
		// 6012 costs 0.050 a minute; the account's 10.00 buys 200 minutes
		waitFor(() -> text(dialer, R.id.rate_text).equals("Rate: USD 0.050/min"));
		assertEquals("Duration: 200 min", text(dialer, R.id.duration_text));
		// deleted down to 6, which no prefix matches: the server's 404 answer shows
		for (int i = 0; i < 6; i++)
			click(dialer, R.id.delete_button);
		waitFor(() -> text(dialer, R.id.rate_text).equals("No Rate"));
		// With no rate, the duration field is cleared as well.
		assertEquals("", text(dialer, R.id.duration_text));
	}

	@Test
	public void theTooltipCopiesPastesAndSelectsAll() throws Exception
	{
		ITelMobileDialerGUI dialer = registeredDialer();
		EditText field = dialer.numberField;
		field.setText("60123");
		field.performLongClick();
		dialer.selectAllButton.performClick();
		assertEquals(5, field.getSelectionEnd() - field.getSelectionStart());
		field.setSelection(0, 2);
		// Copy takes only the selection, characters 0 to 2.
		dialer.copyButton.performClick();
		ClipboardManager clipboard = (ClipboardManager) dialer.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("60", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		field.setSelection(5);
		field.performLongClick();
		// Paste inserts the clip at the cursor, which sits at the end, so "60" follows "60123".
		dialer.pasteButton.performClick();
		assertEquals("6012360", field.getText().toString());
	}
}
