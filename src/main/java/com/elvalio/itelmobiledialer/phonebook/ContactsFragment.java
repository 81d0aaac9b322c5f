/*
 * ListFragment that queries Contacts through CursorLoader 0, using selection() and sorting by
 * display name, and hands the cursor to a ContactListAdapter. onActivityCreated creates the
 * adapter before initLoader, so onLoadFinished always has an adapter to swap into. refresh()
 * restarts the loader, which re-runs onCreateLoader and rereads selection(). A tap passes _id,
 * name and lookup key to a DetailsHost activity, or starts ShowDetailsActivity with them.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

/**
 * The phone book's contacts that have a number, by name, with their photos. The list follows the
 * provider, so changes made elsewhere show. A tap shows the contact's details in the host, or
 * full screen when the host shows none itself.
 */
public class ContactsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Column order matters: ContactListAdapter and onListItemClick read the name at index 1 and
	 * the lookup key at index 2.
	 */
	private static final String[] PROJECTION = { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY };
	private ContactListAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new ContactListAdapter(getActivity());
		setListAdapter(adapter);
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Overridden by FavouritesFragment; it is read each time a loader is created, so restartLoader
	 * picks up the subclass's filter.
	 */
	String selection() {
		return Contacts.HAS_PHONE_NUMBER + " = 1";
	}

	final void refresh() {
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), Contacts.CONTENT_URI, PROJECTION, selection(), null, Contacts.DISPLAY_NAME);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor when the loader resets, so the adapter no longer holds it.
		adapter.swapCursor(null);
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		Cursor cursor = (Cursor) adapter.getItem(position);
		Bundle values = new Bundle();
		// id is the row's _id, because CursorAdapter takes item ids from the _id column.
		values.putLong("_id", id);
		values.putString("name", cursor.getString(1));
		values.putString("lookup", cursor.getString(2));
		if (getActivity() instanceof DetailsHost) {
			((DetailsHost) getActivity()).showDetails(values);
		} else {
			startActivity(new Intent(getActivity(), ShowDetailsActivity.class).putExtras(values));
		}
	}
}
