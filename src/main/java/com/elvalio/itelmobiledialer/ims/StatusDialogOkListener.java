/*
 * Copies the dialog's text into the fragment's statusText before postStatus runs, so the fragment
 * already holds the new note when it posts.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

/** Takes the note written in the dialog as the status note and posts it. */
final class StatusDialogOkListener implements DialogInterface.OnClickListener {
	final StatusChangeFragment fragment;
	final EditText input;

	StatusDialogOkListener(StatusChangeFragment fragment, EditText input) {
		this.fragment = fragment;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.statusText.setText(input.getText().toString());
		fragment.postStatus();
	}
}
