/*
 * Turns a URI that names a file into a filesystem path, and tells local paths from URLs. getPath
 * answers at once for file: URIs and asks the content resolver for the _data column of content:
 * URIs. It gives null for any other scheme and for any failure.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public final class FileChooserUtils {
	private FileChooserUtils() {
	}

	/**
	 * The file path behind a file: URI, or behind a content: URI as its provider's _data column
	 * gives it; null when there is none.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// equalsIgnoreCase is called on the constant, so a URI with no scheme gives false, not an
		// exception.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			return null;
		}
		Cursor cursor = null;
		try {
			// Only the _data column is requested; a cursor with no rows falls through to null.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (RuntimeException e) {
			// a provider without the _data column refuses the query
			Log.w("MobileDialer", "no path for " + uri + ": " + e);
		} finally {
			// Runs on every path, including the return inside the try.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** A path is local unless it is a URL, as a photo kept online is. */
	public static boolean isLocal(String path) {
		return path != null && !path.contains("://");
	}
}
