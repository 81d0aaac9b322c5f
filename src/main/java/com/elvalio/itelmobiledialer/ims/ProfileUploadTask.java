/*
 * Uploads the picture file on a background thread, then reports back on the main thread: a local
 * uploadComplete broadcast on success, a toast otherwise. The three strings given to execute go in
 * order to ProfilePictures.transfer. The profile picture file is overwritten only when transfer
 * returns true, so a failed upload leaves the stored picture unchanged.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Uploads a new profile picture (url, user, password) off the main thread, keeps it and announces it (uploadComplete). */
final class ProfileUploadTask extends AsyncTask<String, Void, Boolean> {
	final ProfilePictures pictures;
	final File picture;

	ProfileUploadTask(ProfilePictures pictures, File picture) {
		this.pictures = pictures;
		this.picture = picture;
	}

	@Override
	protected Boolean doInBackground(String... request) {
		try {
			// request must hold at least three strings, since indexes 0 to 2 are read; the catch
			// below takes only IOException.
			if (ProfilePictures.transfer(request[0], request[1], request[2], picture, true)) {
				// The copy comes after the transfer, so the stored picture changes only once
				// transfer has reported success.
				ProfilePictures.copy(new FileInputStream(picture),
						new FileOutputStream(ProfilePictures.getProfilePictureFile(pictures.context, null)));
				return true;
			}
		} catch (IOException e) {
			// not kept here: told as not uploaded
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean done) {
		// done is never null here, because doInBackground returns only true or false, so unboxing
		// it cannot fail.
		if (done) {
			// The copy has finished before this broadcast, so a receiver can read the new file at
			// once.
			LocalBroadcastManager.getInstance(pictures.context).sendBroadcast(new Intent("uploadComplete"));
		} else {
			Toast.makeText(pictures.context, R.string.ims_picture_not_uploaded, Toast.LENGTH_SHORT).show();
		}
	}
}
