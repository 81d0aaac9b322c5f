/*
 * Binds rows of the VoIP call log cursor to calllog_items views. newView inflates a row and tags
 * it with a CallLogViewHolder. bindView fills the row from the date, number, duration, type and
 * _id columns and shows a day header where the day changes. It also keeps the tick box in step
 * with the fragment's selectedIds and posts name and photo lookups. Each bind records the list's
 * scroll position in the fragment, and binding the last loaded row restarts the loader so the list
 * can grow.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.TimeUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class VoipCallLogAdapter extends android.support.v4.widget.CursorAdapter {

	/**
	 * Its editMode, selectedIds, itemCount, noMoreData, handler and listView steer every bind.
	 */
	final VoipCallLogFragment fragment;
	/**
	 * Filled by the lookups posted in bindView and never cleared in this class, so entries last as
	 * long as the adapter.
	 */
	HashMap nameCache = new HashMap();
	HashMap photoCache = new HashMap();

	public VoipCallLogAdapter(VoipCallLogFragment fragment) {
		// Starts with no cursor and no auto-requery; the loader's cursors are swapped in from
		// outside.
		super(fragment.getActivity(), null, false);
		this.fragment = fragment;
	}

	/**
	 * True for the first row, or when this row's day differs from the previous row's, so rows on
	 * the same day share one header.
	 */
	private static boolean isFirstInDate(Cursor cursor) {
		// Remembered because moving to the previous row shifts the shared cursor.
		int current = cursor.getPosition();
		boolean isFirst = false;
		String currentDate = "";
		String previousDate = "";

		// A day is compared as a string of day, month name and year in the default locale and time
		// zone. Two calls on the same date format alike and share one header.
		SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM yyyy");

		currentDate = sdf.format(cursor.getLong(cursor.getColumnIndex("date")));

		// At row 0, moving to position -1 returns false, so previousDate stays empty.
		if (cursor.moveToPosition(current - 1)) {
			previousDate = sdf.format(cursor.getLong(cursor.getColumnIndex("date")));
		}

		// The cursor must go back to its row because the caller reads this row's columns next.
		cursor.moveToPosition(current);

		// An empty previousDate means there is no previous row, i.e. position 0.
		if (previousDate.equalsIgnoreCase("") || !currentDate.equalsIgnoreCase(previousDate))
			isFirst = true;

		return isFirst;
	}

	@Override
	public final void bindView(View view, Context context, final Cursor cur) {

		if (cur != null) {
			final CallLogViewHolder holder = (CallLogViewHolder) view.getTag();
			// Recomputed on every bind, since a reused view may have headed another day.
			holder.showHeader = isFirstInDate(cur);

			// The scroll position is recorded on every bind so the fragment can restore it later.
			fragment.savedFirstVisible = fragment.listView.getFirstVisiblePosition();
			// Null while the list has no children, which gives a top of 0.
			View childView = fragment.listView.getChildAt(0);
			fragment.savedTop = (childView == null ? 0 : (childView.getTop()));

			// Outside edit mode every box is hidden and unticked.
			if (fragment.editMode)
				holder.checkBox.setVisibility(View.VISIBLE);
			else {
				holder.checkBox.setVisibility(View.GONE);
				holder.checkBox.setChecked(false);
			}

			// Reaching the last loaded row asks the fragment for more rows, unless noMoreData is
			// set.
			if ((cur.getPosition() == fragment.itemCount - 1) && (fragment.noMoreData == false)) {
				// Example: with 50 rows loaded, binding position 49 restarts loader 0 with the
				// fragment as callbacks.
				fragment.getLoaderManager().restartLoader(0, null, fragment);
			}

			if (holder.showHeader) {
				holder.headerLayout.setVisibility(View.VISIBLE);
				// Same pattern as isFirstInDate, so header text and grouping agree.
				SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM yyyy");
				String date = sdf.format(new Date(cur.getLong(cur.getColumnIndex("date"))));
				// Formatted today's date is compared, so any call on the current calendar day
				// reads as today.
				if (date.equals(sdf.format(new Date()))) {
					date = fragment.getString(R.string.today);
				} else {
					// The day that was current 24 hours ago is labelled as yesterday.
					long dayAgo = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
					// Example: at 09:00 on a Tuesday, dayAgo falls on Monday, so Monday's calls
					// read as yesterday.
					if (date.equals(sdf.format(new Date(dayAgo)))) {
						date = fragment.getString(R.string.yesterday);
					}
				}
				holder.headerText.setText(date);
			} else {
				holder.headerLayout.setVisibility(View.GONE);
			}

			String number = cur.getString(cur.getColumnIndex("number"));

			// Kept as a string here and parsed for the duration text below.
			String duration = cur.getString(cur.getColumnIndex("duration"));

			int type = cur.getInt(cur.getColumnIndex("type"));

			long date = cur.getLong(cur.getColumnIndex("date"));

			// Set before the checked state and listeners below, so a tick reads this row's id.
			holder.id = cur.getLong(cur.getColumnIndex("_id"));
			// Views are recycled across rows, so the checked state is always taken from
			// selectedIds.
			if (fragment.selectedIds.contains(holder.id))
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);

			// Only the time, in the locale's short style; the header carries the date.
			holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));

			// Call types: 1 incoming, 0 outgoing, 2 missed
			if (type == 1) {
				holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
			}

			else if (type == 0) {
				holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
			}

			else if (type == 2) {
				holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
			}

			// Name and photo lookups are posted to the fragment's handler. Their results are
			// cached per number in this adapter.
			fragment.handler.post(new ContactNameLoader(this, number, holder));

			fragment.handler.post(new ContactPhotoLoader(this, number, holder));

			// The duration column must hold a parseable long. A null or non-numeric value makes
			// Long.parseLong throw.
			holder.durationText.setText(TimeUtils.formatDuration(Long.parseLong(duration)).toString());

			// Fresh listeners on each bind carry this row's number and holder, as the view is
			// reused.
			holder.logItem.setOnClickListener(new LogItemClickListener(this, number, holder));

			holder.logItem.setOnLongClickListener(new LogItemLongClickListener(this));

			holder.checkBox.setOnCheckedChangeListener(new ItemCheckedChangeListener(this));

		}
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Uses the fragment's inflater, created with the fragment's static savedState.
		LayoutInflater inflater = fragment.getLayoutInflater(VoipCallLogFragment.savedState);
		// Inflated with no parent, so the layout params on the root of the XML are not applied.
		View v = inflater.inflate(R.layout.calllog_items, null);
		CallLogViewHolder holder = new CallLogViewHolder();

		holder.checkBox = (CheckBox) v.findViewById(R.id.item_select);
		holder.logItem = (LinearLayout) v.findViewById(R.id.log_item);
		// bind recomputes showHeader, so this value only serves until the first bind.
		holder.showHeader = isFirstInDate(cursor);
		holder.headerText = (TextView) v.findViewById(R.id.header);
		holder.nameText = (TextView) v.findViewById(R.id.pcl_name);
		holder.typeIcon = (ImageView) v.findViewById(R.id.pcl_type);
		holder.numberText = (TextView) v.findViewById(R.id.pcl_number);
		holder.timeText = (TextView) v.findViewById(R.id.pcl_time);
		holder.photoView = (ImageView) v.findViewById(R.id.contact_image);
		holder.headerLayout = (LinearLayout) v.findViewById(R.id.header_spec);
		holder.durationText = (TextView) v.findViewById(R.id.pcl_duration);

		// The tag carries the holder to bindView and to the tick-box listener.
		v.setTag(holder);
		return v;

	}

	@Override
	public final boolean areAllItemsEnabled() {
		// Reports that not every row is enabled; isEnabled is not overridden here, so each row
		// still reports itself enabled.
		return false;
	}

}
