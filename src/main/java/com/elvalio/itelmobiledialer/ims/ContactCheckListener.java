/*
 * One listener per row, bound to that row's number, editing the adapter's shared selectedNumbers.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;

/** Keeps the row's number in the adapter's selection while its box is ticked. */
final class ContactCheckListener implements CompoundButton.OnCheckedChangeListener {
	final PeopleSelectionAdapter adapter;
	final String number;

	ContactCheckListener(PeopleSelectionAdapter adapter, String number) {
		this.adapter = adapter;
		this.number = number;
	}

	@Override
	public final void onCheckedChanged(CompoundButton box, boolean checked) {
		// Removing before adding keeps the number in the list at most once, even if the same state
		// is reported twice.
		adapter.selectedNumbers.remove(number);
		if (checked) {
			adapter.selectedNumbers.add(number);
		}
	}
}
