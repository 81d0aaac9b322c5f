/*
 * Long-press handler for rows on the VoIP page.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/** A long press opens the list's context menu for the row; the row's click listener hides the list's own. */
final class LogItemLongClickListener implements View.OnLongClickListener {
	final VoipCallLogAdapter adapter;

	LogItemLongClickListener(VoipCallLogAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onLongClick(View view) {
		// The result reports whether a menu was shown, which marks the press as consumed.
		return view.showContextMenu();
	}
}
