/*
 * Keeps one SQLiteOpenHelper per application context, and it creates all six tables at version 1.
 * Every method opens a readable or writable database on each call. Methods that return a Cursor
 * leave closing it to the caller, while the private helpers close their own. Lists of keys joined
 * with commas are split by deleteIn into bound placeholders. Single-value lookups go through
 * string, which returns null for a null key or a missing row, and the callers map that null to
 * their defaults.
 */
package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.Collections;

/**
 * The app's one database: call logs, instant messages, groups, presence, the money-transfer log,
 * the top-up log. Message types: 0 outgoing, 1 and 2 incoming; call types: 0
 * outgoing, 1 incoming, 2 missed, 3 call-through. A conversation is keyed by its group id, or by
 * the number when it has none.
 */
public final class ImsDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Replaced and returned only inside the synchronized getInstance.
	 */
	private static ImsDatabaseHelper instance;
	private final Context application;

	private ImsDatabaseHelper(Context application) {
		super(application, "ims.db", null, 1);
		this.application = application;
	}

	/** One helper per application (a test host starts a new application for each test). */
	public static synchronized ImsDatabaseHelper getInstance(Context context) {
		// A different application context replaces the helper; the old one is not closed here.
		if (instance == null || instance.application != context.getApplicationContext()) {
			instance = new ImsDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, duration INTEGER, type INTEGER, date INTEGER)");
		db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, messagecontent TEXT, messagetype INTEGER, date INTEGER, groupid TEXT, deliverystatus INTEGER, readstatus INTEGER)");
		db.execSQL("CREATE TABLE chatgroups (groupid TEXT PRIMARY KEY, name TEXT, members TEXT, adminflag INTEGER, memberflag INTEGER)");
		// number is UNIQUE, so updatePresence's replace keeps one row per number.
		db.execSQL("CREATE TABLE presence (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE, name TEXT, presencestate INTEGER, presencenote TEXT)");
		// transactionid is UNIQUE, so logging the same transaction again replaces its row.
		db.execSQL("CREATE TABLE moneytransfer (_id INTEGER PRIMARY KEY AUTOINCREMENT, transactionid INTEGER UNIQUE, number TEXT, amount TEXT, status INTEGER, date INTEGER)");
		db.execSQL("CREATE TABLE topup (_id INTEGER PRIMARY KEY AUTOINCREMENT, topupid TEXT, number TEXT, amount TEXT, status INTEGER, date INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Keeps only the digits, so "+60 12-345" and "6012345" name the same peer. */
	public String formatNumber(String number) {
		// Strips every non-digit; a null number stays null.
		return number == null ? null : number.replaceAll("\\D", "");
	}

	// ---- call logs

	public long insertCallLog(String number, long duration, int type, long date) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("duration", duration);
		values.put("type", type);
		values.put("date", date);
		return getWritableDatabase().insert("calllog", null, values);
	}

	/** The newest limit rows, of the given types only when any are given. */
	public Cursor getCallLogs(int limit, int... types) {
		// Example: types 0, 1 and 2 give "type IN (?,?,?)" with args "0", "1", "2"; with no types
		// there is no where clause and no args.
		String where = types.length == 0 ? null : "type IN (" + placeholders(types.length) + ")";
		String[] args = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			args[i] = String.valueOf(types[i]);
		}
		// Rows with the same date are ordered by newest _id, and the limit is passed as text.
		return getReadableDatabase().query("calllog", null, where, types.length == 0 ? null : args,
				null, null, "date DESC, _id DESC", String.valueOf(limit));
	}

	/** ids: row ids joined with commas, e.g. "4,9,12". */
	public void deleteCallLogs(String ids) {
		// Example: "4,9,12" becomes "_id IN (?,?,?)" with three bound ids.
		deleteIn("calllog", "_id IN (%s)", ids);
	}

	public void deleteAllCallLogs() {
		getWritableDatabase().delete("calllog", null, null);
	}

	// ---- instant messages

	public long insertMessage(String number, String content, int type, long date, String groupId,
			int deliveryStatus, boolean read) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("messagecontent", content);
		values.put("messagetype", type);
		values.put("date", date);
		values.put("groupid", groupId);
		values.put("deliverystatus", deliveryStatus);
		values.put("readstatus", read ? 1 : 0);
		return getWritableDatabase().insert("messages", null, values);
	}

	/** The newest message of each conversation, newest conversation first, of those whose number, last message or group name holds filter; groups only when asked. */
	public Cursor getConversations(int limit, String filter, boolean groupsOnly) {
		// The filter is wrapped for LIKE; an empty filter gives "%%", which matches any non-null
		// text.
		String like = "%" + filter + "%";
		// In SQLite, 'g' || NULL is NULL, so a message with no group falls back to 'n' plus its
		// number; the prefixes keep a group id and a number with the same text apart. With
		// MAX(date), SQLite takes the row's other columns from the newest message.
		return getReadableDatabase().rawQuery("SELECT * FROM (SELECT _id, number, messagecontent, messagetype, MAX(date) AS date, groupid, deliverystatus"
				+ " FROM messages GROUP BY IFNULL('g' || groupid, 'n' || number)) WHERE (number LIKE ? OR messagecontent LIKE ?"
				+ " OR groupid IN (SELECT groupid FROM chatgroups WHERE name LIKE ?))" + (groupsOnly ? " AND groupid IS NOT NULL" : "")
				+ " ORDER BY date DESC LIMIT ?", new String[] { like, like, like, String.valueOf(limit) });
	}

	/** The newest limit messages of a group, or of one number's chat when groupId is null, oldest first. */
	public Cursor getMessages(String number, String groupId, int limit) {
		String where = groupId == null ? "groupid IS NULL AND number = ?" : "groupid = ?";
		// The inner query picks the newest limit rows, and the outer one puts them back oldest
		// first. Example: limit 20 of 100 messages gives the last 20, in time order.
		return getReadableDatabase().rawQuery("SELECT * FROM (SELECT * FROM messages WHERE " + where + " ORDER BY date DESC, _id DESC LIMIT ?)"
				+ " ORDER BY date, _id", new String[] { groupId == null ? String.valueOf(number) : groupId, String.valueOf(limit) });
	}

	/** An outgoing message's state: 0 sending, else the SIP answer's status (200 delivered). */
	public void updateDeliveryStatus(long id, int status) {
		ContentValues values = new ContentValues();
		values.put("deliverystatus", status);
		getWritableDatabase().update("messages", values, "_id = ?", new String[] { String.valueOf(id) });
	}

	/** Marks read the messages of one group, or of one number's chat when groupId is null. */
	public void markMessagesRead(String number, String groupId) {
		ContentValues values = new ContentValues();
		values.put("readstatus", 1);
		if (groupId == null) {
			getWritableDatabase().update("messages", values, "groupid IS NULL AND number = ?", new String[] { number });
		} else {
			getWritableDatabase().update("messages", values, "groupid = ?", new String[] { groupId });
		}
	}

	public void deleteMessage(String number, long id) {
		// Deletes only a one-to-one message, and only when the number matches too.
		getWritableDatabase().delete("messages", "_id = ? AND number = ? AND groupid IS NULL",
				new String[] { String.valueOf(id), number });
	}

	public void deleteGroupMessage(String groupId, long id) {
		getWritableDatabase().delete("messages", "_id = ? AND groupid = ?", new String[] { String.valueOf(id), groupId });
	}

	/** keys: conversation keys (group ids, or numbers of chats without a group) joined with commas. */
	public void deleteMessagesOfGroups(String keys) {
		// %1$s appears twice, so deleteIn binds the keys twice. Example: "g1,6012" gives "groupid
		// IN (?,?) OR (groupid IS NULL AND number IN (?,?))" with args g1, 6012, g1, 6012.
		deleteIn("messages", "groupid IN (%1$s) OR (groupid IS NULL AND number IN (%1$s))", keys);
	}

	public void deleteAllMessages() {
		getWritableDatabase().delete("messages", null, null);
	}

	public int getUnreadCountForNumber(String number) {
		// messagetype 0 is outgoing, so only received messages count as unread.
		return count("messages", "groupid IS NULL AND number = ? AND readstatus = 0 AND messagetype <> 0", number);
	}

	public int getUnreadMessageCount(String number) {
		return getUnreadCountForNumber(number);
	}

	public int getUnreadCountForGroup(String groupId) {
		return count("messages", "groupid = ? AND readstatus = 0 AND messagetype <> 0", groupId);
	}

	public int getGroupUnreadMessageCount(String groupId) {
		return getUnreadCountForGroup(groupId);
	}

	// ---- groups

	/** Adds the group or replaces what is stored of it. */
	public void saveGroup(String groupId, String name, String[] members, int adminFlag, int memberFlag) {
		ContentValues values = new ContentValues();
		values.put("groupid", groupId);
		values.put("name", name);
		// Stored as one text joined with ";"; getGroupMembers splits it back.
		values.put("members", TextUtils.join(";", members));
		values.put("adminflag", adminFlag);
		values.put("memberflag", memberFlag);
		// groupid is the primary key, so saving again replaces the stored row.
		getWritableDatabase().insertWithOnConflict("chatgroups", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public String getGroupName(String groupId) {
		return string("SELECT name FROM chatgroups WHERE groupid = ?", groupId);
	}

	public String[] getGroupMembers(String groupId) {
		String members = string("SELECT members FROM chatgroups WHERE groupid = ?", groupId);
		// A null or empty member text gives an empty array, not [""].
		return members == null || members.length() == 0 ? new String[0] : members.split(";");
	}

	/** 1 when this user may add and remove members; a group not stored yet narrows nothing. */
	public int getGroupAdminFlag(String groupId) {
		return flag("adminflag", groupId);
	}

	/** 1 while this user is still a member. */
	public int getGroupMemberFlag(String groupId) {
		return flag("memberflag", groupId);
	}

	private int flag(String column, String groupId) {
		String value = string("SELECT " + column + " FROM chatgroups WHERE groupid = ?", groupId);
		// No stored row, or a null groupId, gives 1; otherwise the stored number is parsed.
		return value == null ? 1 : Integer.parseInt(value);
	}

	// ---- presence: 1 online, 2 busy, 3 away, 4 offline

	public void updatePresence(String number, String name, int state, String note) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("name", name);
		values.put("presencestate", state);
		values.put("presencenote", note);
		// SQLite's REPLACE deletes the old row for that number and inserts a new one, so the _id
		// changes.
		getWritableDatabase().insertWithOnConflict("presence", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public Cursor getPresenceList() {
		return getReadableDatabase().query("presence", null, null, null, null, null, "name, number");
	}

	/** The stored presence state, 0 when none is known. */
	public int getPresenceStatus(String number) {
		String state = string("SELECT presencestate FROM presence WHERE number = ?", number);
		return state == null ? 0 : Integer.parseInt(state);
	}

	/** 1 when the peer is signed in (online, busy or away), else 0. */
	public int getOnlineState(String number) {
		int state = getPresenceStatus(number);
		// States 1 to 3 give 1; 4 (offline) and 0 (unknown) give 0.
		return state >= 1 && state <= 3 ? 1 : 0;
	}

	// ---- money transfer

	public void insertMoneyTransferLog(MoneyTransferLogEntry entry) {
		ContentValues values = new ContentValues();
		values.put("transactionid", entry.transactionId);
		values.put("number", entry.number);
		values.put("amount", entry.amount);
		values.put("status", entry.status);
		values.put("date", entry.date);
		getWritableDatabase().insertWithOnConflict("moneytransfer", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateMoneyTransferStatus(int transactionId, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		getWritableDatabase().update("moneytransfer", values, "transactionid = ?", new String[] { String.valueOf(transactionId) });
	}

	public Cursor getMoneyTransferLogs() {
		return getReadableDatabase().query("moneytransfer", null, null, null, null, null, "date DESC");
	}

	/** The ids of the money transfers still pending (neither 1 done nor 0 failed): those whose status the server is asked. */
	public String[] getPendingMoneyTransferIds() {
		// Oldest first; statuses 0 and 1 are final.
		return strings("SELECT transactionid FROM moneytransfer WHERE status NOT IN (0, 1) ORDER BY date");
	}

	public String[] getSavedNumbers() {
		// Returns the pending money-transfer ids, exactly as getPendingMoneyTransferIds does.
		return getPendingMoneyTransferIds();
	}

	// ---- top-up: topupid is the server's id; status 1 done, 0 failed, else pending

	public void addTopUp(String topUpId, String number, String amount, int status, long date) {
		ContentValues values = new ContentValues();
		values.put("topupid", topUpId);
		values.put("number", number);
		values.put("amount", amount);
		values.put("status", status);
		values.put("date", date);
		getWritableDatabase().insert("topup", null, values);
	}

	public void updateTopUpStatus(String topUpId, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		getWritableDatabase().update("topup", values, "topupid = ?", new String[] { topUpId });
	}

	public Cursor getTopUpLog() {
		return getReadableDatabase().query("topup", null, null, null, null, null, "date DESC, _id DESC");
	}

	public String[] getPendingTopUpIds() {
		// Unlike the money-transfer query, these come in no set order.
		return strings("SELECT topupid FROM topup WHERE status NOT IN (0, 1)");
	}

	// ---- helpers

	private void deleteIn(String table, String where, String joined) {
		// Each key is trimmed, so "4, 9" works as well as "4,9".
		String[] keys = joined.split(",");
		// A where clause that uses the list twice needs every key twice; the modulo repeats them,
		// so keys a, b give args a, b, a, b.
		String[] args = new String[where.contains("%1$s") ? keys.length * 2 : keys.length];
		for (int i = 0; i < args.length; i++) {
			args[i] = keys[i % keys.length].trim();
		}
		// String.format writes the same "?,?" list into each %s or %1$s slot.
		getWritableDatabase().delete(table, String.format(where, placeholders(keys.length)), args);
	}

	private static String placeholders(int n) {
		// Example: n = 3 gives "?,?,?".
		return TextUtils.join(",", Collections.nCopies(n, "?"));
	}

	private int count(String table, String where, String arg) {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), table, where, new String[] { arg });
	}

	private String string(String sql, String arg) {
		// A null key returns null without running the query.
		if (arg == null) {
			return null;
		}
		Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] { arg });
		try {
			// The first column of the first row, or null when there is no row.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private String[] strings(String sql) {
		Cursor cursor = getReadableDatabase().rawQuery(sql, null);
		try {
			// The array is sized from the row count before the rows are read.
			String[] values = new String[cursor.getCount()];
			for (int i = 0; cursor.moveToNext(); i++) {
				values[i] = cursor.getString(0);
			}
			return values;
		} finally {
			cursor.close();
		}
	}
}
