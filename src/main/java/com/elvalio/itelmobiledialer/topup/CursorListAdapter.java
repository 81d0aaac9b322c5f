/*
 * Lays a cursor out as a list with a header entry before each run of rows from the same day, so
 * positions count both headers and rows. changeCursor rebuilds two parallel lists in one pass over
 * the cursor. Subclasses use those lists to map a list position back to a cursor row.
 */
package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.widget.BaseAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists a cursor's rows under a header for each day of the given date column (milliseconds),
 * rows kept in cursor order. Subclasses build the views; type 0 is a row, 1 a header.
 */
public abstract class CursorListAdapter extends BaseAdapter {
	public CursorListAdapter(final Cursor cursor, final String dateColumn) {
		changeCursor(cursor, dateColumn);
	}
	/**
	 * Takes the new cursor (closing the old one) and works out where the headers fall.
	 */
	public void changeCursor(final Cursor newCursor, final String dateColumn) {
		// Closing is skipped when the same cursor is passed again; otherwise the cursor about to
		// be read would be closed.
		if (cursor != null && cursor != newCursor) {
			cursor.close();
		}
		cursor = newCursor;
		headers.clear();
		offsets.clear();
		// A null cursor leaves the list empty.
		if (cursor == null) {
			return;
		}
		DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
		int column = cursor.getColumnIndex(dateColumn);
		String lastDay = null;
		int headerCount = 0;
		// The loop stops when moveToPosition fails past the last row, so an empty cursor gives no
		// entries.
		for (int row = 0; cursor.moveToPosition(row); row++) {
			String day = format.format(new Date(cursor.getLong(column)));
			// A header starts only when the day changes from the previous row, so rows must come
			// sorted by date for each day to get one header. For example, days A, A, B give header
			// A, row, row, header B, row, with offsets 0, 1, 1, 1, 2; the row at position 4 is
			// cursor row 4 - 2 = 2.
			if (!day.equals(lastDay)) {
				lastDay = day;
				headers.add(day);
				offsets.add(headerCount++);
			}
			headers.add(null);
			offsets.add(headerCount);
		}
	}
	@Override
	public int getCount() {
		return headers.size();
	}
	@Override
	public Object getItem(final int position) {
		return headers.get(position);
	}
	@Override
	public long getItemId(final int position) {
		// The list position serves as the id.
		return position;
	}
	@Override
	public int getItemViewType(final int position) {
		// Rows are type 0 and headers are type 1, the two types counted by getViewTypeCount.
		return headers.get(position) == null ? 0 : 1;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	protected Cursor cursor;
	/** The header text at each list position; null where a cursor row stands. */
	protected final ArrayList headers = new ArrayList();
	/** At each row's list position, the number of headers above it: position minus it is the cursor row. */
	protected final ArrayList offsets = new ArrayList();
}
