/*
 * Cursor adapter for ImContactsFragment's presence list. It reads the number, name, presencenote
 * and presencestate columns by name from ImsDatabaseHelper's cursor.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/** Rows of the presence list: presence icon, name (or the number), number and status note. */
final class ImContactsAdapter extends CursorAdapter {
	ImContactsAdapter(Context context, Cursor cursor) {
		super(context, cursor, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.phonebook_list_item, parent, false);
		// item_detail is made visible once, when the row is inflated; recycled rows keep that
		// setting, so bindView only sets the text.
		view.findViewById(R.id.item_detail).setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Columns are looked up by name on each bind, so the query's column order doesn't matter.
		String number = cursor.getString(cursor.getColumnIndex("number"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		// A null or empty name puts the number in the title. A null note shows the number alone;
		// otherwise the line is number, two spaces, note, e.g. "123  In a meeting".
		String note = cursor.getString(cursor.getColumnIndex("presencenote"));
		((TextView) view.findViewById(R.id.item_name)).setText(name == null || name.length() == 0 ? number : name);
		((TextView) view.findViewById(R.id.item_detail)).setText(note == null ? number : number + "  " + note);
		// 1 online, 2 busy, 3 away, anything else offline
		int[] icons = { android.R.drawable.presence_offline, android.R.drawable.presence_online,
				android.R.drawable.presence_busy, android.R.drawable.presence_away };
		// state is the icon index: 2 gives presence_busy, while 0, negatives and anything above 3
		// give presence_offline, so no value can index past the array.
		int state = cursor.getInt(cursor.getColumnIndex("presencestate"));
		((ImageView) view.findViewById(R.id.item_image)).setImageResource(icons[state >= 1 && state <= 3 ? state : 0]);
	}
}
