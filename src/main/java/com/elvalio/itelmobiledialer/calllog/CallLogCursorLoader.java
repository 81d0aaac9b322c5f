/*
 * CursorLoader for the all-calls page. The shared query asks the database helper for pages times
 * 50 rows of the given types and fills the cursor off the main thread. It also ties the cursor to
 * CHANGES, so changed() makes every open call log loader reload. deliverResult hands the count and
 * cursor to the fragment before passing them on.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;

/**
 * Loads the newest calls of every type for the first page, as many pages of 50 as it has reached.
 * Each call log loader loads again when started anew and when calls are logged or deleted (a tab
 * left is only paused, so it is not started anew on return).
 */
public final class CallLogCursorLoader extends CursorLoader {
	/** Notified when the dialer logs a call and on deletes, which another page than the one shown may do. */
	private static final Uri CHANGES = Uri.parse("content://com.elvalio.itelmobiledialer/calllog");
	final CallLogFragment fragment;
	/**
	 * Forces a reload when the cursor is notified of a change.
	 */
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	CallLogCursorLoader(CallLogFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	/**
	 * Call after logging or deleting calls; every open call log cursor is notified and its loader
	 * reloads.
	 */
	public static void changed(Context context) {
		context.getContentResolver().notifyChange(CHANGES, null);
	}

	static Cursor query(CursorLoader loader, ForceLoadContentObserver observer, int pages, int... types) {
		Context context = loader.getContext();
		// Example: 3 pages request 150 rows. An empty types array is what the all-calls page
		// passes.
		Cursor cursor = ImsDatabaseHelper.getInstance(context).getCallLogs(pages * 50, types);
		cursor.getCount(); // fills the window here, off the main thread
		cursor.setNotificationUri(context.getContentResolver(), CHANGES);
		// The loader's own observer, so a change notice reloads that loader and no other.
		cursor.registerContentObserver(observer);
		return cursor;
	}

	@Override
	public Cursor loadInBackground() {
		// No types are passed, so the varargs array is empty.
		return query(this, observer, fragment.loadCount);
	}

	@Override
	public void deliverResult(Cursor cursor) {
		if (cursor != null) {
			// A null cursor leaves the fragment's previous count and cursor in place.
			fragment.itemCount = cursor.getCount();
			fragment.cursor = cursor;
		}
		super.deliverResult(cursor);
	}

	@Override
	protected void onStartLoading() {
		// Every start reloads, even when a result is already held.
		forceLoad();
	}
}
