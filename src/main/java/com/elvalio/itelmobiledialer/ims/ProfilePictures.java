/*
 * Picture and file helpers. Contact photos come scaled from ContactUtils, profile-picture paths
 * lie in the app's private files directory, and local pictures are decoded with power-of-two
 * subsampling. transfer does an HTTP PUT or GET with Basic authentication, and
 * uploadProfilePicture hands the URL and credentials to ProfileUploadTask.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.util.ContactUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pictures of people: contact photos for the message lists, and this user's profile picture, kept
 * in a file here and put on the file server (profilePictureBaseUrl), which also carries the files
 * of messages.
 */
public final class ProfilePictures {
	final Context context;

	public ProfilePictures(Context context) {
		this.context = context;
	}

	/** The number's contact photo scaled to width x height, or null when it has none. */
	public static Bitmap getContactBitmap(Context context, String number, int width, int height) {
		Bitmap photo = ContactUtils.getContactPhoto(context, number);
		// Scaled to exactly width × height, so the aspect ratio is not kept.
		return photo == null ? null : Bitmap.createScaledBitmap(photo, width, height, true);
	}

	/** Where the profile picture of a number is kept; this user's when number is null. */
	public static File getProfilePictureFile(Context context, String number) {
		// E.g. profile_me.jpg for this user, and profile_5551234.jpg for that number.
		return new File(context.getFilesDir(), "profile_" + (number == null ? "me" : number) + ".jpg");
	}

	/**
	 * The picture at path decoded at the largest power-of-two reduction still at least width x
	 * height (whole when either is 0); null when there is no picture.
	 */
	public static Bitmap decodeSampledBitmap(String path, int height, int width) {
		if (!new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only pass fills outWidth and outHeight without allocating the picture.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Height comes before width. Trace for 4000 × 3000 asked 500 × 400: 2 gives 2000 × 1500
		// and 4 gives 1000 × 750; 8 would give 375 rows, under 400, so 4 stays.
		while (height > 0 && width > 0 && options.outHeight / (options.inSampleSize * 2) >= height
				&& options.outWidth / (options.inSampleSize * 2) >= width) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Puts the picture on the server as baseUrl + user + "/profile.jpg"; once there it is the profile picture, announced by uploadComplete (the page's receiver then shows it in view). */
	public void uploadProfilePicture(String baseUrl, ImageView view, String user, String password, String path) {
		// The remote name is the same for every upload by a user: profile.jpg in that user's
		// folder.
		new ProfileUploadTask(this, new File(path)).execute(baseUrl + user + "/profile.jpg", user, password);
	}

	/** PUTs the file to url, or GETs url into it, with the account's credentials (HTTP Basic); true when done. */
	static boolean transfer(String url, String user, String password, File file, boolean upload) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// user:password in UTF-8 is Base64-encoded with NO_WRAP, since a line break would
			// corrupt the header.
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.encodeToString((user + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
			if (upload) {
				connection.setRequestMethod("PUT");
				connection.setDoOutput(true);
				copy(new FileInputStream(file), connection.getOutputStream());
			}
			// Any status outside 200–299 fails, e.g. 201 passes and 404 fails; for a GET this call
			// is also what sends the request.
			if (connection.getResponseCode() / 100 != 2) {
				Log.w("MobileDialer", url + ": " + connection.getResponseCode());
				return false;
			}
			if (!upload) {
				// The target file is opened only after a 2xx status, so a failed GET leaves it
				// untouched.
				copy(connection.getInputStream(), new FileOutputStream(file));
			}
			return true;
		} catch (IOException e) {
			Log.w("MobileDialer", url + ": " + e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		// try-with-resources closes both streams even when a read or a write fails.
		try (InputStream from = in; OutputStream to = out) {
			byte[] buffer = new byte[8192];
			for (int n; (n = from.read(buffer)) > 0;) {
				to.write(buffer, 0, n);
			}
		}
	}
}
