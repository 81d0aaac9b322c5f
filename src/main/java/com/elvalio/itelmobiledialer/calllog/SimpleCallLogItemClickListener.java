/*
 * Row tap handler for the access-number page, made anew for each bind with that row's number and
 * holder.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/** A tap on a row ticks it in edit mode, else dials its number through the access number. */
final class SimpleCallLogItemClickListener implements View.OnClickListener {
	final CallLogSimpleAdapter adapter;
	final String number;
	final SimpleCallLogHolder holder;

	SimpleCallLogItemClickListener(CallLogSimpleAdapter adapter, String number, SimpleCallLogHolder holder) {
		this.adapter = adapter;
		this.number = number;
		this.holder = holder;
	}

	@Override
	public void onClick(View view) {
		// This page's flag is selectionMode; toggle fires the checked-change listener, which
		// updates selectedIds.
		if (adapter.fragment.selectionMode)
			holder.selectBox.toggle();
		else
			adapter.fragment.dialNumber(number);
	}
}
