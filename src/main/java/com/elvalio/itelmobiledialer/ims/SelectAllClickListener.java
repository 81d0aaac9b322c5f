/*
 * Rebuilds selectedIds from scratch on each click. When the box is checked, every cursor row is
 * added; when it is not, the set stays empty. The adapter then redraws its rows.
 */
package com.elvalio.itelmobiledialer.ims;

import android.database.Cursor;
import android.view.View;

/** Ticks every listed conversation, or none. */
final class SelectAllClickListener implements View.OnClickListener {
	final IMSHistoryFragment fragment;

	SelectAllClickListener(IMSHistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.selectedIds.clear();
		Cursor cursor = fragment.cursor;
		// An unchecked box means no pass at all; moveToPosition returns false past the last row,
		// which ends the loop.
		for (int i = 0; fragment.selectAllCheckBox.isChecked() && cursor.moveToPosition(i); i++) {
			String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
			// A group row is keyed by groupid, any other by number, e.g. groupid null and number
			// "123" adds "123".
			fragment.selectedIds.add(groupId != null ? groupId : cursor.getString(cursor.getColumnIndex("number")));
		}
		fragment.historyAdapter.notifyDataSetChanged();
	}
}
