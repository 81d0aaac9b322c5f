/*
 * Tracks whether the list is in a fling; flinging is public so the adapter can read it while
 * binding rows. When the state changes from a fling to anything else, notifyDataSetChanged binds
 * the visible rows again, this time with flinging false.
 */
package com.elvalio.itelmobiledialer.util;

import android.support.v4.widget.CursorAdapter;
import android.widget.AbsListView;

/**
 * Notes when a contact list is flung, so its adapter can skip slow photo lookups meanwhile, and
 * rebinds the rows shown once the list comes to rest.
 */
public final class ContactsScrollListener implements AbsListView.OnScrollListener {
	final CursorAdapter adapter;
	public boolean flinging;

	public ContactsScrollListener(CursorAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		boolean wasFlinging = flinging;
		flinging = scrollState == SCROLL_STATE_FLING;
		if (wasFlinging && !flinging) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
