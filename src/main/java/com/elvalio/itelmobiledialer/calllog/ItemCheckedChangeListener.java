/*
 * Tick-box listener set on every bind by VoipCallLogAdapter. It finds the call id through the
 * row's holder and keeps the fragment's selectedIds in step.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CompoundButton;

/** Keeps the fragment's selected ids in step with a row's tick box. */
final class ItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final VoipCallLogAdapter adapter;

	ItemCheckedChangeListener(VoipCallLogAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCheckedChanged(CompoundButton box, boolean checked) {
		// the row's root, two levels up, holds the id of the call the row shows now
		Long id = ((CallLogViewHolder) ((View) box.getParent().getParent()).getTag()).id;
		// id is boxed, so remove drops the value rather than an index; removing first keeps one
		// copy at most.
		adapter.fragment.selectedIds.remove(id);
		if (checked)
			adapter.fragment.selectedIds.add(id);
	}
}
