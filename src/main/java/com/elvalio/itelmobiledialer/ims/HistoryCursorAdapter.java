/*
 * Binds rows of the message history cursor into list items, one per conversation, keyed by group
 * id or, when there is none, by number. newView inflates a row and stores its child views in a
 * ViewHolder tag. bindView fills that holder and also writes the list's scroll position into the
 * owning IMSHistoryFragment and starts the next page load there. Contact names and photos are
 * looked up once per number and kept in two maps for the adapter's lifetime.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.EmoticonUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class HistoryCursorAdapter extends android.support.v4.widget.CursorAdapter {
	final IMSHistoryFragment fragment;
	/**
	 * Maps a number to its contact name; a null name is stored too, so the containsKey check keeps
	 * a failed lookup from repeating on every bind.
	 */
	private HashMap nameCache = new HashMap();;
	private HashMap photoCache = new HashMap();;

	public HistoryCursorAdapter(IMSHistoryFragment fragment) {
		super(fragment.getActivity(), null, false);
		this.fragment = fragment;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {

		ViewHolder holder = (ViewHolder) view.getTag();

		// Recorded on every bind so that, after the next load swaps the cursor, the fragment's
		// onLoadFinished can call setSelectionFromTop with the same row and pixel offset instead
		// of jumping to the top.
		fragment.firstVisiblePosition = fragment.historyList
				.getFirstVisiblePosition();
		final View itemView = fragment.historyList.getChildAt(0);
		fragment.firstVisibleTop = (itemView == null) ? 0 : itemView.getTop();

		if (fragment.editMode) {
			holder.selectBox.setVisibility(View.VISIBLE);

		} else {
			holder.selectBox.setVisibility(View.GONE);
			holder.selectBox.setChecked(false);
		}

		// Binding the last row counts as reaching the bottom: loader id 0 is restarted for more
		// rows unless the previous reload brought no new rows, which the fragment marks with
		// endReached.
		if (cursor.getPosition() == fragment.itemCount - 1
				&& !fragment.endReached) {
			fragment.getLoaderManager().restartLoader(0, null, fragment);

		}

		String number = cursor.getString(cursor.getColumnIndex("number"));
		String content = cursor.getString(cursor
				.getColumnIndex("messagecontent"));
		int type = cursor.getInt(cursor.getColumnIndex("messagetype"));
		long date = cursor.getLong(cursor.getColumnIndex("date"));
		long id = cursor.getLong(cursor.getColumnIndex("_id"));
		String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
		int currentPos = cursor.getPosition();

		boolean showHeader = false;

		SimpleDateFormat dayFormat = new SimpleDateFormat("dd, MMM yyyy");
		String currentTime = dayFormat.format(cursor.getLong(cursor
				.getColumnIndex("date")));
		String previousTime = "";

		// For row 0, moveToPosition(-1) fails and previousTime stays empty, so the first row
		// always gets a header; later rows get one only when their day string differs from the row
		// above.
		if (cursor.moveToPosition(currentPos - 1)) {
			previousTime = dayFormat.format(cursor.getLong(cursor
					.getColumnIndex("date")));

		}
		// Moves the cursor back to the bound row, because the adapter shares this cursor and
		// expects it to stay on the row it asked for.
		cursor.moveToPosition(currentPos);

		if (previousTime.equalsIgnoreCase("")) {
			showHeader = true;
		}

		else if (currentTime.equalsIgnoreCase(previousTime)) {
			showHeader = false;
		} else {
			showHeader = true;
		}

		if (showHeader) {
			holder.headerLayout.setVisibility(View.VISIBLE);

			SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM yyyy");
			String formattedString = sdf.format(date);

			String currentdate = sdf.format(new Date());
			// Yesterday is found by formatting now minus 86,400,000 ms (24 × 60 × 60 × 1000) and
			// is compared as a day string, the same way as today.
			String yesterdaydate = sdf.format(new Date(System
					.currentTimeMillis() - 24 * 60 * 60 * 1000));

			if (formattedString.equals(currentdate)) {
				formattedString = fragment.getString(R.string.today);
			} else if (formattedString.equals(yesterdaydate)) {
				formattedString = fragment.getString(R.string.yesterday);

			}

			holder.headerText.setText(formattedString);

		} else {
			holder.headerLayout.setVisibility(View.GONE);
		}

		holder.groupId = groupid;
		holder.number = number;

		// The selection key is the group id for group chats and the number otherwise, so whatever
		// fills selectedIds must use the same key.
		if (fragment.selectedIds.contains(groupid != null ? groupid : number)) {
			holder.selectBox.setChecked(true);
		} else {
			holder.selectBox.setChecked(false);
		}

		holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(
				new Date(date)));
		// Types 1 and 2 both show the incoming icon and type 0 the outgoing one; any other value
		// leaves the icon the reused view already had.
		if (type == 1) {
			holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
		} else if (type == 0) {
			holder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
		}

		else if (type == 2) {
			holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
		}

		String name;
		if (!nameCache.containsKey(number)) {

			name = ContactUtils.getContactName(fragment.getActivity(), number);
			nameCache.put(number, name);
		} else {
			name = (String) nameCache.get(number);
		}

		// Group rows read their title and participant count from the database on every bind. The
		// cached name is used only for one-to-one rows, and when it is null or empty the row falls
		// back to the number plus an unknown label.
		if (groupid != null) {

			holder.nameText.setText(ImsDatabaseHelper.getInstance(fragment.getActivity())
					.getGroupName(groupid));

			holder.numberText
					.setText(ImsDatabaseHelper.getInstance(fragment.getActivity())
							.getGroupMembers(groupid).length
							+ " Participants");

		} else {

			if (name != null && !name.equals("")) {

				holder.nameText.setText(name);

				holder.numberText.setText(number);

			} else {
				holder.nameText.setText(number);
				holder.numberText.setText(fragment
						.getString(R.string.unknown));
			}
		}

		Bitmap bitmap;

		if (!photoCache.containsKey(number)) {
			bitmap = ContactUtils.getContactPhoto(fragment.getActivity(), number);
			photoCache.put(number, bitmap);
		} else {
			bitmap = (Bitmap) photoCache.get(number);
		}

		// Group rows always show the group icon, so the photo looked up above is used only for
		// one-to-one rows; a missing photo shows the placeholder.
		if (groupid != null) {
			holder.contactImage.setImageResource(R.drawable.ic_action_group);
		} else {
			if (bitmap == null) {
				holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
			} else {
				holder.contactImage.setImageBitmap(bitmap);
			}
		}

		holder.contentText.setText(EmoticonUtils.addEmoticons(context,content));

		int count;

		if (groupid == null) {
			count = ImsDatabaseHelper.getInstance(fragment.getActivity())
					.getUnreadCountForNumber(number);
		} else {
			count = ImsDatabaseHelper.getInstance(fragment.getActivity())
					.getUnreadCountForGroup(groupid);
		}

		if (count > 0) {
			holder.notificationText.setVisibility(View.VISIBLE);
			holder.notificationText.setText(String.valueOf(count));
		} else {
			holder.notificationText.setVisibility(View.GONE);
		}

		// New listeners are set on each bind because views are reused and must not keep the
		// previous row's id, group or number.
		holder.contentLayout.setOnClickListener(new HistoryItemClickListener(this, id,
				groupid, number));

		holder.selectBox.setOnCheckedChangeListener(new ItemCheckedChangeListener(this));

	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {

		// The row is inflated with a null parent, and its child views are found once here so that
		// bindView can reuse them from the tag.
		View view = fragment
				.getLayoutInflater(fragment.savedState).inflate(
						R.layout.ims_history_items, null);

		ViewHolder holder = new ViewHolder();
		holder.headerText = (TextView) view.findViewById(R.id.pcl_header);
		holder.selectBox = (CheckBox) view.findViewById(R.id.item_select);
		holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
		holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
		holder.numberText = (TextView) view.findViewById(R.id.pcl_number);
		holder.timeText = (TextView) view.findViewById(R.id.pcl_time);
		holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
		holder.contentText = (TextView) view.findViewById(R.id.pcl_duration);
		holder.notificationText = (TextView) view.findViewById(R.id.notification);
		holder.contentLayout = (LinearLayout) view.findViewById(R.id.pcl_content);
		holder.headerLayout = (LinearLayout) view.findViewById(R.id.header);

		view.setTag(holder);

		return view;

	}

	@Override
	public final boolean areAllItemsEnabled() {
		return false;
	}

}
