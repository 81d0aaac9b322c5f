/*
 * Sets up the contacts provider and the invite screen, then drives its list, search field and two
 * invite buttons, checking the dialogs they show and the SMS and e-mail intents they start.
 * confirm taps a dialog's positive button and runs the main looper, so the intent has been started
 * before it is read.
 */
package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.dialer.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ContactsProvider;

/** Invite friends: the contacts with numbers, searched and ticked, invited by SMS and e-mail. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {
	@Test
	public void invitesTheTickedContactsBySmsAndEmail() throws Exception {
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		InviteFriendsActivity activity = Robolectric.setupActivity(InviteFriendsActivity.class);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Erin has no number, the owner's own card is no friend
		waitFor(() -> list.getCount() == 4);
		((EditText) activity.findViewById(R.id.searchText)).setText("chan");
		// The search narrows the list to the one matching contact; emptying the field brings all
		// four back.
		waitFor(() -> list.getCount() == 1);
		((EditText) activity.findViewById(R.id.searchText)).setText("");
		waitFor(() -> list.getCount() == 4);

		// none ticked: 103 and 104 ask to tick some
		activity.findViewById(R.id.invite_by_sms).performClick();
		assertTrue(shadowOf(activity).getDialogById(103).isShowing());
		activity.findViewById(R.id.invite_by_email).performClick();
		assertTrue(shadowOf(activity).getDialogById(104).isShowing());
		// Neither click started an activity while nothing was ticked.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// populateItems lays out the rows so that getChildAt can return them for ticking.
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.invite_check).performClick();
		list.getChildAt(1).findViewById(R.id.invite_check).performClick();
		activity.findViewById(R.id.invite_by_sms).performClick();
		confirm((AlertDialog) shadowOf(activity).getDialogById(101));
		Intent sms = shadowOf(activity).getNextStartedActivity();
		// The ticked numbers are joined by ';', each as stored, and the invite text travels in
		// sms_body.
		assertEquals("smsto:+60123456701;60123456702", sms.getDataString());
		assertEquals(activity.getString(R.string.invite_text), sms.getStringExtra("sms_body"));
		activity.findViewById(R.id.invite_by_email).performClick();
		confirm((AlertDialog) shadowOf(activity).getDialogById(102));
		// The e-mail addresses of the same two contacts are joined by ','.
		assertEquals("mailto:alice@example.com,bob@example.com", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	private static void confirm(AlertDialog dialog) {
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
