/*
 * ListFragment listing the numbers from ImsDatabaseHelper's presence list with their presence.
 * Each onResume re-reads the list and registers PresenceReceiver for the local message intent, and
 * onPause unregisters it, so updates arrive only while the fragment is resumed. A tap sends a
 * local dialer-GUI broadcast that carries the number as startims.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;

/** The numbers the messaging service knows, with their presence; a tap opens the chat. */
public class ImContactsFragment extends ListFragment {
	/**
	 * Created once for the fragment's life, so the receiver that onPause unregisters is the same
	 * one onResume registered.
	 */
	private final BroadcastReceiver presenceReceiver = new PresenceReceiver(this);

	@Override
	public void onResume() {
		super.onResume();
		// Presence changes while the tab is away, so it is read afresh when it shows, and as each NOTIFY comes.
		refresh();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(presenceReceiver,
				new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(presenceReceiver);
		super.onPause();
	}

	/**
	 * The first call creates the adapter; later calls use changeCursor, which closes the previous
	 * cursor.
	 */
	final void refresh() {
		Cursor cursor = ImsDatabaseHelper.getInstance(getActivity()).getPresenceList();
		if (getListAdapter() == null) {
			setListAdapter(new ImContactsAdapter(getActivity(), cursor));
		} else {
			((ImContactsAdapter) getListAdapter()).changeCursor(cursor);
		}
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		// The item is the adapter's cursor moved to the tapped position, so the number is read
		// from the tapped row.
		Cursor cursor = (Cursor) list.getItemAtPosition(position);
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("startims", cursor.getString(cursor.getColumnIndex("number")));
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}
}
