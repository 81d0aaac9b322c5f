/*
 * Supplies the bitmap step of the async image worker: the data given to loadImage is taken as a
 * number, and that contact's picture is fetched as a square of the size fixed at construction.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.asyncloading.ImageWorker;

/** Loads contact pictures by number off the main thread for the people list. */
final class ContactImageLoader extends ImageWorker {
	final Context context;
	final int size;

	ContactImageLoader(Context context, int size) {
		super(context);
		this.context = context;
		this.size = size;
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		return ProfilePictures.getContactBitmap(context, String.valueOf(data), size, size);
	}
}
