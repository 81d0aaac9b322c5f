/*
 * Lists contacts from a cursor for selection, each row showing name or number, presence icon and
 * note, picture and unread count, with a checkbox tied to a list of selected numbers. newView
 * inflates a row and keeps a ContactViewHolder in its tag; bindView fills it and attaches fresh
 * listeners. The selected list lives here, reaches ContactCheckListener instances through the
 * adapter and is returned as is by getSelectedNumbers. IMSPeopleSelectionActivity supplies the
 * image loader and a static collection of numbers whose pictures must be reloaded.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.itelmobiledialer.util.EmoticonUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.ArrayList;

final class PeopleSelectionAdapter extends CursorAdapter {

    final IMSPeopleSelectionActivity activity;

    /**
     * Raw list of selected numbers, created empty by the constructor; each bind reads it to
     * restore the checkbox state.
     */
    ArrayList selectedNumbers = null;

    public PeopleSelectionAdapter(IMSPeopleSelectionActivity activity) {
        super(activity, null, false);
        this.activity = activity;
        selectedNumbers = new ArrayList();
    }

    /**
     * Returns the live list itself, so callers see later changes, and their edits show in the
     * checkboxes on the next bind.
     */
    public final ArrayList getSelectedNumbers() {
        return selectedNumbers;
    }

    @Override
    public final void bindView(View view, Context context,
                        Cursor cursor) {
        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        String number = cursor.getString(cursor
                .getColumnIndex("number"));
        int presenceState = cursor.getInt(cursor
                .getColumnIndex("presencestate"));
        String friendStatusNote = cursor.getString(cursor
                .getColumnIndex("presencenote"));
        String name = cursor.getString(cursor.getColumnIndex("name"));

        // Rows with a null or empty name show the number in the name slot.
        if (name != null && !name.equals("")) {
            holder.nameText.setText(name);
        } else {
            holder.nameText.setText(number);
        }

        holder.statusText.setText(EmoticonUtils.getSmiledText(context,
                friendStatusNote));

        // Presence state 1 maps to online, 3 to away, 2 to busy, and any other value, such as 0,
        // to offline.
        if (presenceState == 1) {
            holder.stateImage
                    .setBackgroundResource(android.R.drawable.presence_online);
        } else if (presenceState == 3) {
            holder.stateImage
                    .setBackgroundResource(android.R.drawable.presence_away);
        } else if (presenceState == 2) {
            holder.stateImage
                    .setBackgroundResource(android.R.drawable.presence_busy);
        } else {
            holder.stateImage
                    .setBackgroundResource(android.R.drawable.presence_offline);
        }

        // A number found in refreshImageNumbers gets one load with the flag true and is then
        // removed, so later binds of that number pass false.
        if (IMSPeopleSelectionActivity.refreshImageNumbers.contains(number)) {
            activity.imageLoader.loadImage(number, holder.contactImage, true);
            IMSPeopleSelectionActivity.refreshImageNumbers.remove(number);
        } else {
            activity.imageLoader.loadImage(number, holder.contactImage, false);
        }

        // The unread count is read from the database on every bind.
        int unreadCount = ImsDatabaseHelper.getInstance(activity)
                .getUnreadMessageCount(number);

        String unreadText = String.valueOf(unreadCount);

        if (unreadCount > 0) {
            holder.notificationText.setVisibility(View.VISIBLE);
            holder.notificationText.setText(unreadText);
        } else {
            holder.notificationText.setVisibility(View.GONE);
        }

        // Built per bind so the listener refers to this row's holder rather than that of an
        // earlier row.
        view.setOnClickListener(new ContactRowClickListener(this,
                holder));

        // The previous bind's listener goes first, or setting the state here would tick or untick its number.
        holder.selectionBox.setOnCheckedChangeListener(null);
        if (selectedNumbers.contains(number)) {
            holder.selectionBox.setChecked(true);
        } else {
            holder.selectionBox.setChecked(false);
        }
        // Attached after the state is restored, so only changes made after this bind reach it.
        holder.selectionBox
                .setOnCheckedChangeListener(new ContactCheckListener(this, number));
    }

    @Override
    public final View newView(Context context, Cursor cursor,
                              ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.ims_contact_selection_row, null);
        ContactViewHolder holder = new ContactViewHolder();
        holder.nameText = (TextView) v.findViewById(R.id.name);

        holder.stateImage = (ImageView) v
                .findViewById(R.id.state);

        holder.statusText = (TextView) v.findViewById(R.id.status);

        holder.notificationText = (TextView) v
                .findViewById(R.id.notification);

        holder.contactImage = (ImageView) v
                .findViewById(R.id.contact_image);

        holder.selectionBox = (CheckBox) v
                .findViewById(R.id.checkBoxSelection);

        v.setTag(holder);
        return v;

    }
}
