/*
 * Dialog fragment that lists a group's members under a title naming the group, built from the
 * arguments newInstance stores.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/** Lists a group's members by name and number. */
public final class GroupMembersDialog extends DialogFragment {

	static GroupMembersDialog newInstance(String[] members, String groupName, String groupId) {
		GroupMembersDialog dialog = new GroupMembersDialog();
		// Kept in the arguments Bundle rather than in fields, so the values survive the fragment
		// being recreated.
		Bundle args = new Bundle();
		args.putStringArray("members", members);
		args.putString("groupname", groupName);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] members = getArguments().getStringArray("members");
		String[] names = new String[members.length];
		for (int i = 0; i < members.length; i++) {
			String name = ContactUtils.getContactName(getActivity(), members[i]);
			// A missing or empty contact name shows the bare number; otherwise the name comes
			// first, e.g. Ann with 5551234 shows as Ann (5551234).
			names[i] = name == null || name.length() == 0 ? members[i] : name + " (" + members[i] + ")";
		}
		// The positive button has no listener, so it only closes the dialog.
		return new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.ims_members, getArguments().getString("groupname")))
				.setItems(names, null).setPositiveButton(android.R.string.ok, null).create();
	}
}
