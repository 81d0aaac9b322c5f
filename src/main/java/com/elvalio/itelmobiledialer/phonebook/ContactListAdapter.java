/*
 * Cursor adapter behind ContactsFragment's list; it starts with no cursor and gets one through
 * swapCursor when the loader finishes.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/** Rows of contacts (_id, display name): photo, or the placeholder, and name. */
final class ContactListAdapter extends CursorAdapter {
	ContactListAdapter(Context context) {
		// A null cursor and flags 0 mean no auto-requery; fresh data arrives only through the
		// loader.
		super(context, null, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.phonebook_list_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.item_name)).setText(cursor.getString(1));
		// Column 0 is _id and column 1 the display name, in the order of ContactsFragment's
		// PROJECTION; the photo is loaded on every bind, on the thread doing the binding.
		Bitmap photo = ContactUtils.loadPhotoLegacy(context, cursor.getLong(0));
		ImageView image = (ImageView) view.findViewById(R.id.item_image);
		if (photo != null) {
			image.setImageBitmap(photo);
		} else {
			// The placeholder is set on every bind because recycled rows otherwise keep the
			// previous contact's photo.
			image.setImageResource(R.drawable.pic_phonebook_no_image);
		}
	}
}
