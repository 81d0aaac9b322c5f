/*
 * Binds contact cursor rows into invite-list rows and remembers the ticked contacts by their Long
 * id, apart from the row views, which get recycled. One shared ContactTickListener is attached to
 * each new row's check box; bindView tags the box with the row's id and restores its tick from
 * selected.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.ArrayList;

/** The invite list's rows (_id, display_name, photo_id): photo, name and a tick box; keeps the ticked ids. */
final class ContactsAdapter extends CursorAdapter {
	final InviteFriendsActivity activity;
	/**
	 * Holds boxed Long ids matched against the check box tags with equals, so the ids must stay
	 * Long for contains and remove to find them.
	 */
	final ArrayList selected = new ArrayList();
	private final ContactTickListener tickListener = new ContactTickListener(this);

	ContactsAdapter(final InviteFriendsActivity activity) {
		super(activity, null, 0);
		this.activity = activity;
	}

	ArrayList getSelectedContacts() {
		// Returns a copy, so later ticks do not change a list that was already handed out.
		return new ArrayList(selected);
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = activity.getLayoutInflater().inflate(R.layout.invite_contact_item, parent, false);
		view.findViewById(R.id.invite_check).setOnClickListener(tickListener);
		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		Long id = cursor.getLong(0);
		((TextView) view.findViewById(R.id.invite_name)).setText(cursor.getString(1));
		CheckBox check = (CheckBox) view.findViewById(R.id.invite_check);
		check.setTag(id);
		// The tick is restored from selected because a recycled view may still show another
		// contact's state.
		check.setChecked(selected.contains(id));
		// no photo lookups while the list is flung
		Bitmap photo = cursor.isNull(2) || InviteFriendsActivity.scrollListener.flinging ? null : ContactUtils.loadPhotoLegacy(activity, id);
		ImageView photoView = (ImageView) view.findViewById(R.id.invite_photo);
		if (photo != null) {
			photoView.setImageBitmap(photo);
		} else {
			photoView.setImageResource(R.drawable.pic_phonebook_no_image);
		}
	}
}
