/*
 * Click listener for ShowDetailsActivity's star: it writes the flipped STARRED value for the
 * contact, then has the activity redraw the icon.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Contacts;
import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactUtils;

/** The star: flips the contact's favourite flag in the phone book, then its icon. */
final class ActivityFavouriteListener implements View.OnClickListener {
	final ShowDetailsActivity activity;

	ActivityFavouriteListener(ShowDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		toggleFavourite(activity, activity.contactId);
		// Runs after the provider update returns, so the icon reflects the value just written.
		activity.updateFavouriteIcon();
	}

	/**
	 * Reads the current flag through ContactUtils.isFavourite and writes the opposite to the
	 * contact's row: a starred contact gets 0 and any other gets 1. FragmentFavouriteListener
	 * reuses this method.
	 */
	static void toggleFavourite(Context context, Long contactId) {
		ContentValues values = new ContentValues();
		values.put(Contacts.STARRED, ContactUtils.isFavourite(context, "" + contactId) ? 0 : 1);
		context.getContentResolver().update(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), values, null, null);
	}
}
