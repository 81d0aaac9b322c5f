/*
 * Serves both as the option's click listener and as the dialog's OK listener. The option click
 * closes the options and shows a dialog whose input starts with the current group name, and OK
 * renames the group. Cancel has no listener, so it only closes the dialog.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/** Asks for the group's new name and renames it. */
final class ChangeGroupNameClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	final SendMessageActivity activity;
	/**
	 * Kept between the two callbacks; each option click makes a new input, so OK reads the one
	 * just shown.
	 */
	private EditText nameInput;

	ChangeGroupNameClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.toggleOptions();
		nameInput = new EditText(activity);
		nameInput.setText(activity.groupName);
		new AlertDialog.Builder(activity).setTitle(R.string.ims_change_group_name).setView(nameInput)
				.setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, null).show();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String name = nameInput.getText().toString().trim();
		// A blank or all-space name is ignored, and the old name stays.
		if (name.length() > 0) {
			activity.changeGroupName(name);
		}
	}
}
