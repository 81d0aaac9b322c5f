/*
 * Background query for SendMessageActivity's chat. The chat comes from the activity's static
 * number, groupId and isGroup, and the page count from the activity itself.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;

/** Loads the chat's newest pages of messages, oldest first, marking them read. */
final class MessageCursorLoader extends CursorLoader {
	final SendMessageActivity activity;

	MessageCursorLoader(SendMessageActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final Cursor loadInBackground() {
		ImsDatabaseHelper db = activity.database;
		// a group still being created has no messages yet
		if (SendMessageActivity.groupId != null || !SendMessageActivity.isGroup) {
			db.markMessagesRead(SendMessageActivity.number, SendMessageActivity.groupId);
		}
		// Asks for requestOffset × pageSize rows, e.g. 2 × 25 gives up to 50.
		Cursor cursor = db.getMessages(SendMessageActivity.number, SendMessageActivity.groupId,
				activity.requestOffset * activity.pageSize);
		// Set off the main thread; a count short of the request is how the activity can tell that
		// nothing older is left.
		activity.loadedCount = cursor.getCount();
		return cursor;
	}
}
