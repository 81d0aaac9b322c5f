/*
 * CursorLoader for the access-number page. It reuses CallLogCursorLoader.query, so it reloads on
 * the same change notices.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

/** Loads the access-number page's call-through calls, as CallLogCursorLoader does. */
final class CallLogLoader extends CursorLoader {
	final CallLogListFragment fragment;
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	CallLogLoader(CallLogListFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public Cursor loadInBackground() {
		// Type 3 only, with the fragment's loadCount pages of 50 rows.
		return CallLogCursorLoader.query(this, observer, fragment.loadCount, 3);
	}

	@Override
	public void deliverResult(Cursor cursor) {
		if (cursor != null) {
			// This page keeps the count in currentCount; a null cursor leaves both fields
			// unchanged.
			fragment.currentCount = cursor.getCount();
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
