/*
 * One in-memory SQLite database, filled once in onCreate(), backs every call. query() maps each
 * matched URI to a table or view, with its own condition and argument placed before the caller's,
 * and update() and openFile() reuse the same matcher.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks: install with Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts").
 * An in-memory SQLite address book filled from contacts.txt beside this file, serving the URIs the
 * app asks: contacts (by id, name filter, the owner's profile, photo), phone_lookup by number,
 * data (phones, photos, e-mails) and data/phones; updates of a contact (the starred flag).
 */
public class ContactsProvider extends ContentProvider {
	private static final String PHONE = "vnd.android.cursor.item/phone_v2";
	private static final String PHOTO = "vnd.android.cursor.item/photo";
	private static final String EMAIL = "vnd.android.cursor.item/email_v2";
	private static final String CONTACT_COLUMNS = "lookup, display_name, starred, has_phone_number, photo_id, photo_uri";
	private static final int CONTACTS = 1, CONTACT = 2, FILTER = 3, PHOTOS = 4, LOOKUP = 5, PHONES = 6, DATA = 7, PROFILE = 8;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		MATCHER.addURI(a, "contacts", CONTACTS);
		MATCHER.addURI(a, "contacts/#", CONTACT);
		MATCHER.addURI(a, "contacts/filter", FILTER);
		MATCHER.addURI(a, "contacts/filter/*", FILTER);
		MATCHER.addURI(a, "contacts/#/photo", PHOTOS);
		MATCHER.addURI(a, "contacts/#/display_photo", PHOTOS);
		MATCHER.addURI(a, "phone_lookup/*", LOOKUP);
		MATCHER.addURI(a, "data/phones", PHONES);
		MATCHER.addURI(a, "data", DATA);
		MATCHER.addURI(a, "profile", PROFILE);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT, starred INTEGER, has_phone_number INTEGER,"
				+ " photo_id INTEGER, photo_uri TEXT, is_user_profile INTEGER)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT, data15 BLOB, min_match TEXT)");
		db.execSQL("CREATE VIEW data_v AS SELECT data.*, " + CONTACT_COLUMNS
				+ " FROM data JOIN contacts ON contacts._id = contact_id");
		db.execSQL("CREATE VIEW phone_lookup AS SELECT contact_id AS _id, contact_id, " + CONTACT_COLUMNS
				+ ", data1 AS number, data2 AS type, data3 AS label, min_match FROM data_v WHERE mimetype = '" + PHONE + "'");
		try (BufferedReader in = new BufferedReader(new InputStreamReader(open("contacts.txt"), StandardCharsets.UTF_8))) {
			long id = 0;
			for (String line; (line = in.readLine()) != null;) {
				if (!line.isBlank() && !line.startsWith("#")) {
					add(++id, line.split("\\|", -1));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return true;
	}

	private static InputStream open(String name) throws FileNotFoundException {
		InputStream in = ContactsProvider.class.getResourceAsStream(name);
		if (in == null) {
			throw new FileNotFoundException(name);
		}
		return in;
	}

	// fields: name, flags (* starred, me owner), photo file or -, comma-separated numbers, e-mail addresses (optional)
	private void add(long id, String[] f) throws IOException {
		ContentValues contact = new ContentValues();
		contact.put("_id", id);
		contact.put("lookup", "standin" + id);
		contact.put("display_name", f[0]);
		contact.put("starred", f[1].equals("*") ? 1 : 0);
		contact.put("is_user_profile", f[1].equals("me") ? 1 : 0);
		contact.put("has_phone_number", f[3].isEmpty() ? 0 : 1);
		if (!f[2].equals("-")) {
			ContentValues photo = new ContentValues();
			photo.put("contact_id", id);
			photo.put("mimetype", PHOTO);
			try (InputStream in = open(f[2])) {
				photo.put("data15", in.readAllBytes());
			}
			contact.put("photo_id", db.insert("data", null, photo));
			contact.put("photo_uri", ContactsContract.Contacts.CONTENT_URI + "/" + id + "/photo");
		}
		db.insert("contacts", null, contact);
		for (String number : f[3].isEmpty() ? new String[0] : f[3].split(",")) {
			ContentValues phone = new ContentValues();
			phone.put("contact_id", id);
			phone.put("mimetype", PHONE);
			phone.put("data1", number);
			phone.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			phone.put("min_match", minMatch(number));
			db.insert("data", null, phone);
		}
		for (String email : f.length < 5 || f[4].isEmpty() ? new String[0] : f[4].split(",")) {
			ContentValues row = new ContentValues();
			row.put("contact_id", id);
			row.put("mimetype", EMAIL);
			row.put("data1", email);
			db.insert("data", null, row);
		}
	}

	// Numbers match on their last seven digits, so national and international forms meet
	private static String minMatch(String number) {
		String digits = number.replaceAll("\\D", "");
		return digits.substring(Math.max(0, digits.length() - 7));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = "contacts";
		String where = "is_user_profile = 0";
		String arg = null;
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			break;
		case CONTACT:
			where += " AND _id = ?";
			arg = uri.getPathSegments().get(1);
			break;
		case FILTER:
			where += " AND display_name LIKE ?";
			arg = "%" + (uri.getPathSegments().size() > 2 ? uri.getLastPathSegment() : "") + "%";
			break;
		case PROFILE:
			where = "is_user_profile = 1";
			break;
		case PHOTOS:
			table = "data";
			where = "mimetype = '" + PHOTO + "' AND contact_id = ?";
			arg = uri.getPathSegments().get(1);
			break;
		case LOOKUP:
			table = "phone_lookup";
			where = "min_match = ?";
			arg = minMatch(uri.getLastPathSegment());
			break;
		case PHONES:
			table = "data_v";
			where = "mimetype = '" + PHONE + "'";
			break;
		case DATA:
			table = "data_v";
			where = "1";
			break;
		default:
			return null;
		}
		Cursor cursor = db.query(table, projection, where(where, selection), args(arg, selectionArgs), null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return cursor;
	}

	private static String where(String own, String selection) {
		return selection == null || selection.isEmpty() ? own : own + " AND (" + selection + ")";
	}

	private static String[] args(String own, String[] args) {
		if (own == null) {
			return args;
		}
		String[] all = new String[args == null ? 1 : args.length + 1];
		all[0] = own;
		if (args != null) {
			System.arraycopy(args, 0, all, 1, args.length);
		}
		return all;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Only a single contact's URI is updated here, where the platform contacts provider also
		// takes updates on other URIs, such as data rows.
		if (MATCHER.match(uri) != CONTACT) {
			throw new UnsupportedOperationException("the stand-in updates a contact only: " + uri);
		}
		int count = db.update("contacts", values, where("_id = ?", selection), args(uri.getLastPathSegment(), selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	// The photo URIs open as files: the photo is written out to the cache folder first
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		byte[] photo = null;
		if (MATCHER.match(uri) == PHOTOS) {
			try (Cursor cursor = query(uri, new String[] { "data15" }, null, null, null)) {
				photo = cursor.moveToFirst() ? cursor.getBlob(0) : null;
			}
		}
		if (photo == null) {
			throw new FileNotFoundException(uri.toString());
		}
		File file = new File(getContext().getCacheDir(), "contact_photo_" + uri.getPathSegments().get(1));
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(photo);
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, where the platform contacts provider answers the MIME type of contact
		// and data URIs.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Throws for every URI, where the platform contacts provider inserts raw contacts and data
		// rows.
		throw new UnsupportedOperationException("the app adds no contacts");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Throws for every URI, where the platform contacts provider deletes contacts and data
		// rows.
		throw new UnsupportedOperationException("the app deletes no contacts");
	}
}
