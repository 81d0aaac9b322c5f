/*
 * Background query behind IMSHistoryFragment's conversation list; it reads the page count, the
 * search text and the kind of list straight off the fragment.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;

/**
 * Loads the conversations the search text matches, a page more after each load that grew the
 * list; the fragment's row count and cursor follow each load.
 */
final class HistoryLoader extends CursorLoader {
	final IMSHistoryFragment fragment;

	HistoryLoader(IMSHistoryFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	/**
	 * The first argument caps the rows at loadGeneration × pageSize, e.g. 3 × 20 asks for up to
	 * 60.
	 */
	@Override
	public final Cursor loadInBackground() {
		// a fragment given arguments is the groups page
		Cursor cursor = ImsDatabaseHelper.getInstance(getContext()).getConversations(fragment.loadGeneration * fragment.pageSize,
				fragment.searchText.getText().toString(), fragment.getArguments() != null);
		// Count and cursor are set on the fragment from the loader's background thread, before the
		// cursor is delivered.
		fragment.itemCount = cursor.getCount();
		fragment.cursor = cursor;
		return cursor;
	}
}
