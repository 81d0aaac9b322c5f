/*
 * Each grid cell gets its own listener holding its position; a click passes that position to
 * openAttachment on the optionListener of the adapter's fragment.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Hands the chosen attachment option (its grid position) to the chat screen. */
final class ShareOptionClickListener implements View.OnClickListener {
	final MultimediaShareAdapter adapter;
	final int position;

	ShareOptionClickListener(MultimediaShareAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		adapter.fragment.optionListener.openAttachment(position);
	}
}
