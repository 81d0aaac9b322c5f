/*
 * Narrows ContactsFragment's query to starred contacts through selection(); refreshFavourites
 * restarts the loader to re-run it.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.provider.ContactsContract.Contacts;

/** The starred contacts; a star set or cleared in the details shows here at once. */
public class FavouritesFragment extends ContactsFragment {
	@Override
	String selection() {
		return Contacts.STARRED + " = 1";
	}

	final void refreshFavourites() {
		refresh();
	}
}
