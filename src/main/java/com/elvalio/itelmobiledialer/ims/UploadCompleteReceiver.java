/*
 * On each broadcast, decodes the stored profile picture file, sampled to the image view's current
 * size, and shows it. The view's height is passed before its width, the order decodeSampledBitmap
 * takes here.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Shows the profile picture when its upload announces that it is done. */
final class UploadCompleteReceiver extends BroadcastReceiver {
	final StatusChangeFragment fragment;

	UploadCompleteReceiver(StatusChangeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		fragment.ownerImage.setImageBitmap(ProfilePictures.decodeSampledBitmap(ProfilePictures.getProfilePictureFile(fragment.getActivity(), null)
				.getAbsolutePath(), fragment.ownerImage.getHeight(), fragment.ownerImage.getWidth()));
	}
}
