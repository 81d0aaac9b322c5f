package com.elvalio.itelmobiledialer.ims;

import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Uploads a new profile picture (url, user, password) off the main thread, keeps it and shows it. */
final class ProfileUploadTask extends AsyncTask<String, Void, Boolean> {
	final ProfilePictures pictures;
	final ImageView view;
	final File picture;

	ProfileUploadTask(ProfilePictures pictures, ImageView view, File picture) {
		this.pictures = pictures;
		this.view = view;
		this.picture = picture;
	}

	@Override
	protected Boolean doInBackground(String... request) {
		try {
			if (ProfilePictures.transfer(request[0], request[1], request[2], picture, true)) {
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
		if (done) {
			view.setImageBitmap(ProfilePictures.decodeSampledBitmap(ProfilePictures.getProfilePictureFile(pictures.context, null)
					.getAbsolutePath(), view.getHeight(), view.getWidth()));
		} else {
			Toast.makeText(pictures.context, R.string.ims_picture_not_uploaded, Toast.LENGTH_SHORT).show();
		}
	}
}
