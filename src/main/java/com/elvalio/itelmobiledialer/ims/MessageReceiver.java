/*
 * Broadcast receiver of an open chat, acting on SendMessageActivity's static chat identity and on
 * its views. Registration-state broadcasts only update the title and the icon. Other broadcasts
 * may adopt a new group, refresh the group's name and members, and reload the messages.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/**
 * What the dialer core announces (messageintent): the registration state, and a message or group
 * change, which reloads this chat when it is about it. A chat waiting for its new group takes it.
 */
final class MessageReceiver extends BroadcastReceiver {
	final SendMessageActivity activity;

	MessageReceiver(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getBooleanExtra("changestatus", false)) {
			activity.postTitle(ITelMobileDialerGUI.statusTitle);
			activity.updateStateIcon(SIPProvider.registered);
			return;
		}
		String groupId = intent.getStringExtra("groupid");
		// Only a group chat with no id yet adopts, and only on a creategroup broadcast; input is
		// enabled once there is a group to send to.
		if (SendMessageActivity.isGroup && SendMessageActivity.groupId == null && intent.getBooleanExtra("groupcreated", false)) {
			SendMessageActivity.groupId = groupId;
			activity.messageInput.setEnabled(true);
			activity.messageInput.setHint(R.string.ims_type_message);
		}
		// After an adoption above the ids match, so the new group is refreshed in the same pass.
		if (groupId != null && groupId.equals(SendMessageActivity.groupId)) {
			ImsDatabaseHelper db = activity.database;
			activity.groupName = db.getGroupName(groupId);
			activity.nameView.setText(activity.groupName);
			activity.selectedNumbers = db.getGroupMembers(groupId);
			activity.refreshParticipants();
			// Member flag 0, after leaving or removal, hides the menu and the input row; the
			// messages stay readable.
			if (db.getGroupMemberFlag(groupId) == 0) {
				activity.menuButton.setVisibility(View.GONE);
				activity.findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
			}
		} else if (groupId != null || !String.valueOf(intent.getStringExtra("number")).equals(SendMessageActivity.number)) {
			// String.valueOf turns a missing number into "null", so presence broadcasts and other
			// chats stop here without a reload.
			return;
		}
		activity.pendingReload = true;
		activity.getSupportLoaderManager().restartLoader(0, null, activity);
	}
}
