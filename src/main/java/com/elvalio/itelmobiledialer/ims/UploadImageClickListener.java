/*
 * Calls the static StatusChangeFragment.openImageChooser with its fragment; nothing from the
 * clicked view is used.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Opens the picture sources for a new profile picture. */
final class UploadImageClickListener implements View.OnClickListener {
	final StatusChangeFragment fragment;

	UploadImageClickListener(StatusChangeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		StatusChangeFragment.openImageChooser(fragment);
	}
}
