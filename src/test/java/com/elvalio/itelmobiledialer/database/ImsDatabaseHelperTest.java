/*
 * Exercises ImsDatabaseHelper against the Robolectric application's database. Messages are stored
 * for one-to-one chats (group null) and group chats, then deleted, counted as unread and marked
 * read, and groups and presence rows are saved and read back. Results are read through cursors
 * that the two helpers drain and close, so no cursor stays open between assertions.
 */
package com.elvalio.itelmobiledialer.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImsDatabaseHelperTest {
	private ImsDatabaseHelper db;

	@Before
	public void open() {
		db = ImsDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Joins one column of every remaining row with commas, in cursor order, and closes the cursor;
	 * a cursor with no rows gives the empty string.
	 */
	private static String column(Cursor cursor, String name) {
		StringBuilder values = new StringBuilder();
		while (cursor.moveToNext()) {
			values.append(values.length() == 0 ? "" : ",").append(cursor.getString(cursor.getColumnIndex(name)));
		}
		cursor.close();
		return values.toString();
	}

	private static int count(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void messageDeletesRemoveOnlyTheirConversationsRows() {
		long single = db.insertMessage("555", "hi", 1, 1, null, 0, false);
		db.insertMessage("666", "yo", 1, 2, null, 0, false);
		long inGroup = db.insertMessage("555", "all", 1, 3, "g1", 0, false);
		db.insertMessage("777", "g2 text", 1, 4, "g2", 0, false);

		db.deleteMessage("666", single); // another number's id: nothing goes
		db.deleteGroupMessage("g2", inGroup); // another group's id: nothing goes
		assertEquals(4, count(db.getConversations(50, "", false)));
		db.deleteMessage("555", single);
		// The rows come back in reverse insertion order, and the deleted "hi" is gone.
		assertEquals("g2 text,all,yo", column(db.getConversations(50, "", false), "messagecontent"));

		// The comma-separated list removes group g1 and also the one-to-one chat of 666, so of the
		// three rows only g2's is left.
		db.deleteMessagesOfGroups("g1,666");
		assertEquals("g2", column(db.getConversations(50, "", false), "groupid"));
		db.insertMessage("555", "again", 0, 5, null, 0, true);
		db.deleteAllMessages();
		assertEquals(0, count(db.getConversations(50, "", false)));
	}

	@Test
	public void unreadCountsTakeIncomingUnreadMessagesOfOneChat() {
		db.insertMessage("555", "a", 1, 1, null, 0, false);
		db.insertMessage("555", "b", 2, 2, null, 0, false);
		db.insertMessage("555", "sent", 0, 3, null, 0, false);
		db.insertMessage("555", "seen", 1, 4, null, 0, true);
		db.insertMessage("555", "in group", 1, 5, "g1", 0, false);
		db.insertMessage("666", "other", 1, 6, "g1", 0, false);

		// Only "a" and "b" count for 555: types 1 and 2 both count, while the type 0 row and the
		// already read row do not. The group message counts toward g1, which takes both senders'
		// messages.
		assertEquals(2, db.getUnreadCountForNumber("555"));
		assertEquals(2, db.getUnreadCountForGroup("g1"));

		db.markMessagesRead("555", null);
		assertEquals(0, db.getUnreadCountForNumber("555"));
		assertEquals(2, db.getUnreadCountForGroup("g1"));
		db.markMessagesRead(null, "g1");
		assertEquals(0, db.getUnreadCountForGroup("g1"));
	}

	@Test
	public void groupsKeepNameMembersAndFlagsAndUnknownGroupsNarrowNothing() {
		// The fourth and fifth arguments come back as the admin and member flags, and the member
		// array keeps its given order.
		db.saveGroup("g1", "Team", new String[] { "111", "222", "333" }, 0, 1);
		assertEquals("Team", db.getGroupName("g1"));
		assertArrayEquals(new String[] { "111", "222", "333" }, db.getGroupMembers("g1"));
		assertEquals(0, db.getGroupAdminFlag("g1"));
		assertEquals(1, db.getGroupMemberFlag("g1"));

		db.saveGroup("g1", "Team 2", new String[] { "111" }, 1, 0);
		assertArrayEquals(new String[] { "111" }, db.getGroupMembers("g1"));
		assertEquals(0, db.getGroupMemberFlag("g1"));

		// An unknown id gives an empty member array, an admin flag of 1 and a null name rather
		// than an exception.
		assertEquals(0, db.getGroupMembers("nope").length);
		assertEquals(1, db.getGroupAdminFlag("nope"));
		assertEquals(null, db.getGroupName("nope"));
	}

	@Test
	public void presenceGivesStatusAndOnlineState() {
		db.updatePresence("555", "Ann", 3, "out");
		db.updatePresence("666", "Bob", 4, "");
		// Status 3 reads as online state 1; status 4 reads as 0.
		assertEquals(3, db.getPresenceStatus("555"));
		assertEquals(1, db.getOnlineState("555"));
		assertEquals(0, db.getOnlineState("666"));
		db.updatePresence("555", "Ann", 4, "gone");
		assertEquals(0, db.getOnlineState("555"));
		// Updating 555 a second time replaced its row, so the list still holds one name per
		// number.
		assertEquals("Ann,Bob", column(db.getPresenceList(), "name"));
		// a group chat has no number
		assertEquals(0, db.getPresenceStatus(null));
		assertEquals(0, db.getOnlineState("777"));
		// formatNumber drops the plus sign, spaces and dashes and keeps the digits in order.
		assertEquals("60123456", db.formatNumber("+60 12-345 6"));
	}
}
