package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactUtils;

/** Contact pictures for the message lists. */
public final class ProfilePictures {
	private ProfilePictures() {
	}

	/** The number's contact photo scaled to width x height, or null when it has none. */
	public static Bitmap getContactBitmap(Context context, String number, int width, int height) {
		Bitmap photo = ContactUtils.getContactPhoto(context, number);
		return photo == null ? null : Bitmap.createScaledBitmap(photo, width, height, true);
	}
}
