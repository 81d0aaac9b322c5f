/*
 * Turns a picked contact URI into a number with two queries: the URI's first row gives the contact
 * id, then ContactUtils.getPhoneList gives that contact's numbers, and the first of them is
 * returned. A null URI, a null cursor, no row or no numbers all give null.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * Gives the phone number of a contact picked from the phone book (a Contacts URI): its first
 * number, or null when it has none.
 */
public final class ContactNumberReader {
	private static final ContactNumberReader instance = new ContactNumberReader();

	public static ContactNumberReader getInstance() {
		return instance;
	}

	public String getNumber(Context context, Uri contactUri) {
		if (contactUri == null) {
			return null;
		}
		Cursor cursor = context.getContentResolver().query(contactUri,
				new String[] { ContactsContract.Contacts._ID }, null, null, null);
		if (cursor == null) {
			return null;
		}
		String id = cursor.moveToFirst() ? cursor.getString(0) : null;
		// Closed before the second query, so only one cursor is open at a time.
		cursor.close();
		ArrayList numbers = id == null ? new ArrayList() : ContactUtils.getPhoneList(context, id);
		return numbers.isEmpty() ? null : (String) numbers.get(0);
	}

	public String readNumber(Context context, Uri contactUri) {
		return getNumber(context, contactUri);
	}
}
