/*
 * Only cancels the dialog and leaves the fragment alone, so statusText keeps its text and nothing
 * is posted.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

/** Leaves the status note as it was. */
final class StatusDialogCancelListener implements DialogInterface.OnClickListener {
	final StatusChangeFragment fragment;

	StatusDialogCancelListener(StatusChangeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
