/*
 * Fills each row of the message history list from a cursor, one row per conversation keyed by
 * group id or number. newView inflates a row and keeps a HistoryViewHolder in its tag. bindView
 * reads the cursor row and draws a day header when the row's date differs from the row above. It
 * then names and pictures the contact through caches kept on the fragment, summarises the message
 * or file transfer, shows the unread count and attaches click and check listeners. The adapter
 * shares state with IMSHistoryFragment: edit mode, selected ids, item count, end flag and scroll
 * position. It restarts the fragment's loader when the last loaded row is bound.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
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

final class ImsHistoryAdapter extends CursorAdapter {
	public ImsHistoryAdapter(IMSHistoryFragment fragment) {
		// Starts with no cursor and with auto-requery off, so rows appear only once a cursor is
		// given to the adapter.
		super(fragment.getActivity(), null, false);

		this.fragment = fragment;

		// Each new adapter replaces the fragment's name and image caches, so nothing cached by an
		// earlier adapter is reused.
		fragment.contactNameCache = new HashMap<String, String>();
		fragment.contactImageCache = new HashMap<String, Bitmap>();
	}

	final IMSHistoryFragment fragment;

	@Override
    public final boolean areAllItemsEnabled() {

        // Returning false makes the list ask about each row instead of treating every row as
        // enabled.
        return false;
    }

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		HistoryViewHolder holder = (HistoryViewHolder) view.getTag();
		// The list's scroll position is recorded on the fragment at every bind; when the list has
		// no child view the top offset is 0.
		fragment.firstVisiblePosition = fragment.historyList.getFirstVisiblePosition();
        View v = fragment.historyList.getChildAt(0);
        fragment.firstVisibleTop = (v == null) ? 0 : v.getTop();

        if (fragment.editMode) {
            holder.selectBox.setVisibility(View.VISIBLE);
        } else {
            holder.selectBox.setVisibility(View.GONE);
            holder.selectBox.setChecked(false);
        }

        // last loaded row reached: load more
        if (cursor.getPosition() == fragment.itemCount - 1
                && !fragment.endReached) {
            // This fires only while endReached is false. With itemCount 50 it triggers when row 49
            // is bound.
            fragment.getLoaderManager().restartLoader(0, null, fragment);
        }

        // All columns are read before the cursor is moved for the date check below.
        final String number = cursor.getString(cursor.getColumnIndex("number"));
        String messageContent = cursor.getString(cursor.getColumnIndex("messagecontent"));
        final int type = cursor.getInt(cursor
        		.getColumnIndex("messagetype"));
        long time = cursor.getLong(cursor
        		.getColumnIndex("date"));
        final long id = cursor.getLong(cursor.getColumnIndex("_id"));
        final String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
        int deliverystatus = cursor.getInt(cursor
        		.getColumnIndex("deliverystatus"));

        int position = cursor.getPosition();

		DateFormat formatter = new SimpleDateFormat("dd, MMM yyyy");
		String dateNew = formatter.format(Long.valueOf(cursor.getLong(cursor
				.getColumnIndex("date"))));
		// dateOld stays empty for row 0, where moveToPosition(-1) returns false, so the first row
		// always gets a header.
		String dateOld = "";
		if (cursor.moveToPosition(position - 1)) {
			// check for date
			dateOld = formatter.format(Long.valueOf(cursor.getLong(cursor
					.getColumnIndex("date"))));
		}
		// The cursor goes back to this row whether or not the step back succeeded, leaving it
		// where the adapter placed it.
		cursor.moveToPosition(position);

		boolean showHeader = true;
		// Example: two neighbouring rows whose dates format to the same day string share the
		// header of the earlier-positioned row, while a row on a different day starts a new
		// header.
		if (!dateOld.equalsIgnoreCase(""))
			if (dateNew.equalsIgnoreCase(dateOld))
				showHeader = false;
		if (showHeader) {
			holder.headerLayout.setVisibility(View.VISIBLE);
			formatter = new SimpleDateFormat("dd, MMM yyyy");
			String header = formatter.format(Long.valueOf(time));
			// Today and yesterday are found by formatting the current time, and the time one day
			// earlier, with the same pattern and comparing the strings.
			if (header.equals(formatter.format(new Date()))) {
				header = fragment.getString(R.string.today);
			} else if (header.equals(formatter.format(new Date(System
					.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
				header = fragment.getString(R.string.yesterday);
			}
			holder.headerText.setText(header);
		} else {
			holder.headerLayout.setVisibility(View.GONE);
		}

		holder.number = number;
		holder.groupId = groupId;

		// The previous bind's listener goes first, or setting the state here would tick or untick its row.
		holder.selectBox.setOnCheckedChangeListener(null);
		// Selection is keyed by group id for group rows and by number otherwise.
		if (fragment.selectedIds.contains(groupId != null ? groupId : number)) {
			holder.selectBox.setChecked(true);
		}
		else {
			holder.selectBox.setChecked(false);
		}

		holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(
				new Date(time)));

		// Types 1 and 2 both use the incoming drawable and type 0 the outgoing one; other values
		// set no background here.
		if (type == 1) {
			holder.typeView
					.setBackgroundResource(R.drawable.ims_incoming);
		} else if (type == 0) {
			holder.typeView
					.setBackgroundResource(R.drawable.ims_outgoing);
		}
		else if (type == 2){
			holder.typeView
					.setBackgroundResource(R.drawable.ims_incoming);
		}
		String name = "";
		// containsKey is checked rather than a null result from get, so a lookup that returned
		// null or empty is cached too and is not repeated for that number.
		if (!fragment.contactNameCache.containsKey(number)) {

			name = ContactUtils.getContactName(fragment
					.getActivity(), number);
			fragment.contactNameCache.put(number, name);
		} else {
			name = fragment.contactNameCache.get(number);
		}

		// Group rows show the group's name and a participant count taken from the length of its
		// member array, whatever name the number lookup found.
		if (groupId != null) {
			holder.nameText.setText(ImsDatabaseHelper.getInstance(fragment.getActivity())
					.getGroupName(groupId));
			holder.numberText.setText(ImsDatabaseHelper.getInstance(fragment.getActivity())
					.getGroupMembers(groupId).length + " Participants");
		}

		else if (name != null && !name.equals("")) {
			holder.nameText.setText(name);
			holder.numberText.setText(number);
		} else {
			holder.nameText.setText(number);
			holder.numberText.setText(fragment.getString(R.string.unknown));
		}

		Bitmap bmp = null;

		if (!fragment.contactImageCache.containsKey(number)) {
			// Pictures are requested at 96 by 96 and cached per number like names, null results
			// included; group rows still fill this cache but show the group icon.
			bmp = ProfilePictures.getContactBitmap(context, number, 96,
					96);
			fragment.contactImageCache.put(number, bmp);
		} else {
			bmp = fragment.contactImageCache.get(number);
		}

		if (groupId != null) {
			holder.contactImage.setImageResource(R.drawable.ic_action_group);
		}

		else if (bmp == null) {
			holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
		} else {
			holder.contactImage.setImageBitmap(bmp);
		}
		TextView messageText = holder.messageText;
		// File-transfer rows show a status string picked by message type and delivery status
		// instead of the content. For type 0, 200 and 404 pick the successful and failed strings
		// and any other status picks the ongoing one; for type 1, 200, 1000 and 404 each pick
		// their own string.
		if (messageContent.startsWith("[file]:")) {
			if (type == 0) {
				if (deliverystatus == 200) {
					messageText.setText(R.string.ft_sending_successful);
				} else if (deliverystatus == 404) {
					messageText.setText(R.string.ft_sending_failed);
				} else {
					messageText.setText(R.string.ft_sending_ongoing);
				}
			} else if (type == 1) {
				if (deliverystatus == 200) {
					messageText.setText(R.string.ft_receiving_sucessful);
				} else if (deliverystatus == 1000) {
					messageText.setText(R.string.ft_receiving_ongoing);
				} else if (deliverystatus == 404) {
					messageText.setText(R.string.ft_receiving_failed);
				}
			}
		} else {
			messageText.setText(EmoticonUtils.getSmiledText(fragment.getActivity(),
					messageContent));
		}

		int unreadCount = 0;
		// The unread count is queried from the database on every bind, by number for one-to-one
		// rows and by group id for groups.
		if (groupId == null)
			unreadCount = ImsDatabaseHelper.getInstance(
					fragment.getActivity()).getUnreadMessageCount(number);
		else
			unreadCount = ImsDatabaseHelper.getInstance(
					fragment.getActivity()).getGroupUnreadMessageCount(groupId);
		if (unreadCount > 0) {
			holder.notificationText.setVisibility(View.VISIBLE);
			holder.notificationText.setText(String.valueOf(unreadCount));
		} else {
			holder.notificationText.setVisibility(View.GONE);
		}

		// A new click listener is built per bind so it carries this row's id, group id and number
		// rather than those of the view's earlier row.
		holder.contentLayout.setOnClickListener(new HistoryItemClickListener(this,
				id, groupId, number));

        // Attached only after the box state is set above, so that setChecked does not reach this
        // listener.
        holder.selectBox.setOnCheckedChangeListener(new HistoryItemCheckListener(this,
                groupId));

	}

	@Override
	public final View newView(Context context, Cursor cursor,
			ViewGroup parent) {

		// Rows are inflated without a parent view group.
		View v = fragment.getLayoutInflater(fragment.savedState)
				.inflate(R.layout.ims_history_items, null);
		HistoryViewHolder holder = new HistoryViewHolder();
		holder.headerText = (TextView) v.findViewById(R.id.pcl_header);
		holder.selectBox = (CheckBox) v.findViewById(R.id.item_select);

		holder.nameText = (TextView) v.findViewById(R.id.pcl_name);
		
		holder.typeView = (ImageView) v.findViewById(R.id.pcl_type);
		holder.numberText = (TextView) v.findViewById(R.id.pcl_number);
		holder.timeText = (TextView) v.findViewById(R.id.pcl_time);
		holder.contactImage = (ImageView) v
				.findViewById(R.id.contact_image);

		holder.messageText = (TextView) v.findViewById(R.id.pcl_duration);
		holder.notificationText = (TextView) v
				.findViewById(R.id.notification);

		holder.contentLayout = (LinearLayout) v.findViewById(R.id.pcl_content);

		holder.headerLayout = (LinearLayout) v.findViewById(R.id.header);

		// bindView casts this tag back to HistoryViewHolder, so every row view must come from this
		// method.
		v.setTag(holder);

		return v;

	}
}
