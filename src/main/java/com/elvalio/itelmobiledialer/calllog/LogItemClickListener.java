/*
 * Row tap handler for the VoIP page. In edit mode a tap ticks the row; otherwise it passes the
 * number to the hosting RootActivity.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

import com.elvalio.itelmobiledialer.dialer.RootActivity;

/** A tap on a row ticks it in edit mode, else hands its number to the dialer. */
final class LogItemClickListener implements View.OnClickListener {
	final VoipCallLogAdapter adapter;
	final String number;
	final CallLogViewHolder holder;

	LogItemClickListener(VoipCallLogAdapter adapter, String number, CallLogViewHolder holder) {
		this.adapter = adapter;
		this.number = number;
		this.holder = holder;
	}

	@Override
	public void onClick(View view) {
		if (adapter.fragment.editMode)
			holder.checkBox.toggle();
		else
			((RootActivity) adapter.fragment.getActivity().getParent()).onNumberSelected(number);
	}
}
