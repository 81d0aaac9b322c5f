/*
 * Hosts the invite fragment and adds it only on a first create, so a recreated activity keeps the
 * restored fragment. A dialog id's parity picks SMS or e-mail, and its size picks a confirmation
 * or a warning. Confirming calls invite, which looks up one address per ticked contact and opens
 * the composer with all of them.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.util.ContactsScrollListener;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.ArrayList;

/**
 * Invite friends (InviteFriendsFragment): the ticked contacts get an invitation by SMS or e-mail,
 * through the phone's own composer.
 */
public final class InviteFriendsActivity extends FragmentActivity {
	static Context appContext;
	static ContactsScrollListener scrollListener;
	/** The ticked contacts' ids, as the invite buttons found them. */
	ArrayList selectedContacts = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new InviteFriendsFragment()).commit();
		}
	}

	// 101 and 102 confirm an invitation by SMS and by e-mail, 103 and 104 ask to tick friends first
	@Override
	protected Dialog onCreateDialog(int id) {
		boolean sms = id % 2 == 1;
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(sms ? R.string.invite_by_sms : R.string.invite_by_email);
		if (id > 102) {
			return builder.setMessage(R.string.invite_select_first).setPositiveButton(android.R.string.ok, null).create();
		}
		// The count comes from selectedContacts as it stands when the dialog is built.
		return builder.setMessage(getString(R.string.invite_confirm, selectedContacts.size()))
				.setPositiveButton(android.R.string.ok, new InviteConfirmListener(this, sms))
				.setNegativeButton(android.R.string.cancel, null).create();
	}

	/** Opens the SMS or e-mail composer addressed to the ticked contacts, the invitation written. */
	void invite(boolean sms) {
		ArrayList addresses = new ArrayList();
		for (Object id : selectedContacts) {
			// Looks up the contact's phone or e-mail rows in the Data table by mimetype and
			// contact_id.
			Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "data1" }, "mimetype = ? AND contact_id = ?",
					new String[] { sms ? ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
							: ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, String.valueOf(id) }, null);
			if (cursor != null) {
				// Only the first matching row is taken. A contact with no such row adds nothing,
				// so the address list can be shorter than the selection.
				if (cursor.moveToFirst()) {
					addresses.add(cursor.getString(0));
				}
				cursor.close();
			}
		}
		// SMS recipients are joined with semicolons and e-mail recipients with commas; for
		// example, smsto:123;456.
		Uri to = Uri.parse((sms ? "smsto:" : "mailto:") + TextUtils.join(sms ? ";" : ",", addresses));
		// The text goes in both as sms_body and as EXTRA_TEXT, so either kind of composer finds
		// it.
		startActivity(new Intent(Intent.ACTION_SENDTO, to).putExtra("sms_body", getString(R.string.invite_text))
				.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text)).putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_subject)));
	}
}
