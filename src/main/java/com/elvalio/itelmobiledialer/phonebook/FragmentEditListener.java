/*
 * Edit button listener for ShowDetailsFragment: it starts ACTION_EDIT on the Contacts URI built
 * from fragment.contactId, so the system editor opens that contact.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;

/** Edit: the system's contact editor for the contact shown. */
final class FragmentEditListener implements View.OnClickListener {
	final ShowDetailsFragment fragment;

	FragmentEditListener(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.startActivity(new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(Contacts.CONTENT_URI, fragment.contactId)));
	}
}
