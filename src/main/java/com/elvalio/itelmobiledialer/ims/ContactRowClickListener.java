/*
 * Toggling the box fires its ContactCheckListener, so a tap on the row changes the selection just
 * as ticking the box does.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** A tap anywhere on the row flips its box. */
final class ContactRowClickListener implements View.OnClickListener {
	final PeopleSelectionAdapter adapter;
	final ContactViewHolder holder;

	ContactRowClickListener(PeopleSelectionAdapter adapter, ContactViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public final void onClick(View view) {
		holder.selectionBox.toggle();
	}
}
