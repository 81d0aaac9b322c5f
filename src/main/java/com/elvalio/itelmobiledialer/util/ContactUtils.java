/*
 * Every single-value lookup goes through first(), which queries one column, returns the first
 * row's value as a string and always closes the cursor. Lookups by number use PhoneLookup's filter
 * URI with the number encoded, and a null or empty number returns null without any query. The
 * photo methods open the provider's photo stream and decode it to a Bitmap, closing the stream
 * even if decoding fails. URI results are parsed only when a value was found.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the phone book (the ContactsContract provider): names and photos by number, a contact's
 * numbers, starred flag and photo by contact id, and the owner's photo. A lookup that finds
 * nothing returns null.
 */
public final class ContactUtils {
	private ContactUtils() {
	}

	public static String getContactName(Context context, String number) {
		return lookup(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
	}

	public static Bitmap getContactPhoto(Context context, String number) {
		String id = lookup(context, number, ContactsContract.PhoneLookup._ID);
		// Looks up the contact id by number, then loads that contact's thumbnail; no match gives
		// null.
		return id == null ? null : loadPhotoLegacy(context, Long.valueOf(id));
	}

	public static Uri getContactPhotoUri(Context context, String number) {
		return parse(lookup(context, number, ContactsContract.PhoneLookup.PHOTO_URI));
	}

	public static Uri getOwnerPhotoUri(Context context) {
		return parse(first(context, ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.PHOTO_URI, null, null));
	}

	/** The contact's phone numbers, as Strings. */
	public static ArrayList getPhoneList(Context context, String contactId) {
		// Never null: no cursor or no rows gives an empty list. Each row is one number, so a
		// contact with three numbers gives three entries, in the provider's default order.
		ArrayList numbers = new ArrayList();
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				numbers.add(cursor.getString(0));
			}
			cursor.close();
		}
		return numbers;
	}

	public static boolean isFavourite(Context context, String contactId) {
		// STARRED is read as a string and only "1" counts, so an unknown id gives false.
		return "1".equals(first(context, ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.STARRED,
				ContactsContract.Contacts._ID + " = ?", contactId));
	}

	public static Uri getPhotoUri(Context context, Long contactId) {
		return parse(first(context, ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.PHOTO_URI,
				ContactsContract.Contacts._ID + " = ?", String.valueOf(contactId)));
	}

	/** The full-size photo where there is one, else the thumbnail. */
	public static Bitmap loadPhoto(Context context, Long contactId) {
		// true asks for the high-resolution photo where the contact has one.
		return decode(ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), true));
	}

	/** The thumbnail stored with the contact. */
	public static Bitmap loadPhotoLegacy(Context context, Long contactId) {
		return decode(ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
	}

	private static String lookup(Context context, String number, String column) {
		// Rejected before building the filter URI, so no query is made without a number.
		if (number == null || number.length() == 0) {
			return null;
		}
		// Uri.encode keeps characters such as # or spaces in the number from breaking the path
		// segment.
		return first(context, Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				column, null, null);
	}

	private static String first(Context context, Uri uri, String column, String selection, String arg) {
		// A null arg means no selection arguments, which is how it is used with a null selection.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, selection,
				arg == null ? null : new String[] { arg }, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first row counts; the finally closes the cursor on every path, including
			// when getString throws.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private static Uri parse(String uri) {
		return uri == null ? null : Uri.parse(uri);
	}

	private static Bitmap decode(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			// decodeStream gives null for data it cannot decode; the stream is closed either way,
			// and a failure to close it is ignored.
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
