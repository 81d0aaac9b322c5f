/*
 * Row tap handler for the all-calls page. A new one is made for each bind, so number and holder
 * belong to the row as now shown.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/** A tap on a row ticks it in edit mode, else hands its number to the dialer. */
final class CallLogItemClickListener implements View.OnClickListener {
	final CallLogAdapter adapter;
	final String number;
	final CallLogHolder holder;

	CallLogItemClickListener(CallLogAdapter adapter, String number, CallLogHolder holder) {
		this.adapter = adapter;
		this.number = number;
		this.holder = holder;
	}

	@Override
	public void onClick(View view) {
		// toggle fires the box's checked-change listener, which updates selectedIds.
		if (adapter.fragment.editMode)
			holder.selectBox.toggle();
		else
			CallLogFragment.sendToRootActivity(adapter.fragment, number);
	}
}
