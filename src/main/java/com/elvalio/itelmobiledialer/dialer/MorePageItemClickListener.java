/*
 * Opens a More item's screen on click. It reads the holder from the tag of the clicked view's
 * parent, so the adapter must tag each item view.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class MorePageItemClickListener implements View.OnClickListener {
	final MorePageAdapter adapter;

	MorePageItemClickListener(final MorePageAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		// the icon's item view holds the item's holder
		adapter.activity.startActivity(((MorePageViewHolder) ((View) v.getParent()).getTag()).action);
	}
}
