/*
 * Tap handler of a conversation row that opens SendMessageActivity for it. Both adapter
 * constructors funnel into the private one, which keeps only the adapter's fragment; that fragment
 * then serves as the context and starts the chat.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;

/** Opens the row's chat: the group's, with its name and members, or the number's. */
final class HistoryItemClickListener implements View.OnClickListener {
	final Fragment fragment;
	final long id;
	final String groupId;
	final String number;

	HistoryItemClickListener(HistoryCursorAdapter adapter, long id, String groupId, String number) {
		this(adapter.fragment, id, groupId, number);
	}

	HistoryItemClickListener(ImsHistoryAdapter adapter, long id, String groupId, String number) {
		this(adapter.fragment, id, groupId, number);
	}

	private HistoryItemClickListener(Fragment fragment, long id, String groupId, String number) {
		this.fragment = fragment;
		this.id = id;
		this.groupId = groupId;
		this.number = number;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(fragment.getActivity(), SendMessageActivity.class);
		// No group id means a one-to-one chat, identified by its number alone.
		if (groupId == null) {
			intent.putExtra("number", number);
		} else {
			// Group name and members are read from the database at tap time, so the chat opens
			// with what is stored then, not with what the row showed.
			ImsDatabaseHelper db = ImsDatabaseHelper.getInstance(fragment.getActivity());
			intent.putExtra("groupid", groupId).putExtra("groupname", db.getGroupName(groupId))
					.putExtra("selectednumbers", db.getGroupMembers(groupId));
		}
		fragment.startActivity(intent);
	}
}
