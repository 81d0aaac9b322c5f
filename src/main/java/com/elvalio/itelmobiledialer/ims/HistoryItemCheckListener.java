/*
 * Keeps the selectedIds of ImsHistoryAdapter's fragment in step with the check boxes on its rows.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

/** Keeps the ticked row's conversation (its group id, or number) in the fragment's selection. */
final class HistoryItemCheckListener implements CompoundButton.OnCheckedChangeListener {
	final ImsHistoryAdapter adapter;
	final String groupId;

	HistoryItemCheckListener(ImsHistoryAdapter adapter, String groupId) {
		this.adapter = adapter;
		this.groupId = groupId;
	}

	@Override
	public final void onCheckedChanged(CompoundButton box, boolean checked) {
		// A one-to-one row reads its number from the HistoryViewHolder tagged on the box's
		// grandparent, so the row layout must keep that nesting.
		String key = groupId != null ? groupId : ((HistoryViewHolder) ((View) box.getParent().getParent()).getTag()).number;
		// Removing first and adding only when checked leaves each key in at most once, whatever
		// its earlier state.
		adapter.fragment.selectedIds.remove(key);
		if (checked) {
			adapter.fragment.selectedIds.add(key);
		}
	}
}
