/*
 * Keeps the fragment's selectedIds in step with the check boxes on HistoryCursorAdapter rows,
 * keyed by group id or else by number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

/** Keeps the ticked row's conversation (its group id, or number) in the fragment's selection. */
final class ItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final HistoryCursorAdapter adapter;

	ItemCheckedChangeListener(HistoryCursorAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onCheckedChanged(CompoundButton box, boolean checked) {
		// The ViewHolder is the tag of the box's grandparent, so the row layout must keep that
		// nesting.
		ViewHolder holder = (ViewHolder) ((View) box.getParent().getParent()).getTag();
		String key = holder.groupId != null ? holder.groupId : holder.number;
		adapter.fragment.selectedIds.remove(key);
		if (checked) {
			adapter.fragment.selectedIds.add(key);
		}
	}
}
