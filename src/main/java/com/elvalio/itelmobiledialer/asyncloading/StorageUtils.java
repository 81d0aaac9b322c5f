/*
 * Answers one platform-version question about shared storage.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.os.Build;

public final class StorageUtils {
	private StorageUtils() {
	}

	/** The shared Pictures folder (Environment.getExternalStoragePublicDirectory) came with API 8. */
	public static boolean hasPublicPicturesDirectory() {
		// True on API level 8 and above, false below.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
}
