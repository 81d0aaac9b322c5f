/*
 * Keeps the adapter's ticked ids in step with a contact's check box. It always removes the tag
 * first, so ticking a box again never adds a duplicate.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.CheckBox;

final class ContactTickListener implements View.OnClickListener {
	final ContactsAdapter adapter;

	ContactTickListener(final ContactsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		adapter.selected.remove(v.getTag());
		if (((CheckBox) v).isChecked()) {
			adapter.selected.add(v.getTag());
		}
	}
}
