/*
 * Queries the VoIP page's rows on a background thread and, before each result reaches the
 * fragment's callbacks, stores that result's row count and cursor in the fragment so
 * onLoadFinished can compare counts. Each start runs a fresh load.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

/** Loads the VoIP page's outgoing, incoming and missed calls, as CallLogCursorLoader does. */
final class VoipCallLogLoader extends CursorLoader {
	final VoipCallLogFragment fragment;
	/**
	 * Passed into the query so that a change to the observed data makes this loader load again.
	 */
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	VoipCallLogLoader(VoipCallLogFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public Cursor loadInBackground() {
		// Types 0, 1 and 2 are outgoing, incoming and missed; the fragment's loadCount is read
		// each time a load runs.
		return CallLogCursorLoader.query(this, observer, fragment.loadCount, 0, 1, 2);
	}

	@Override
	public void deliverResult(Cursor cursor) {
		// A null result leaves the fragment's previous count and cursor in place.
		if (cursor != null) {
			fragment.itemCount = cursor.getCount();
			fragment.cursor = cursor;
		}
		super.deliverResult(cursor);
	}

	@Override
	protected void onStartLoading() {
		// Loads on every start instead of redelivering a kept result.
		forceLoad();
	}
}
