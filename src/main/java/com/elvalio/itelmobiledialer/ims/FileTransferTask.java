/*
 * Transfers one message's file in the background, using the user's identity and stored password,
 * then finishes on the main thread. After a good upload, the file's address is sent as a message.
 * A failed upload or any download instead sets the row's delivery status to 200 or 404 and calls
 * ImsMessaging.announce for the number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.os.AsyncTask;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.File;

/**
 * Puts the file of a message sent on the file server, or gets the file of one received, off the
 * main thread; then the MESSAGE carrying the file's address goes, or the row takes its state.
 */
final class FileTransferTask extends AsyncTask<String, Void, Boolean> {
	final Context context;
	final SIPProvider provider;
	final String number;
	final long id;
	final File file;
	final boolean upload;
	String url;

	FileTransferTask(Context context, SIPProvider provider, String number, long id, File file, boolean upload) {
		this.context = context;
		this.provider = provider;
		this.number = number;
		this.id = id;
		this.file = file;
		this.upload = upload;
	}

	@Override
	protected Boolean doInBackground(String... url) {
		// The address is kept so onPostExecute can put it into the message after an upload.
		this.url = url[0];
		return ProfilePictures.transfer(url[0], ImsMessaging.me(context), context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE)
				.getString("password", ""), file, upload);
	}

	@Override
	protected void onPostExecute(Boolean done) {
		if (upload && done) {
			ImsMessaging.sendFileMessage(provider, number, id, url);
		} else {
			ImsDatabaseHelper.getInstance(context).updateDeliveryStatus(id, done ? 200 : 404);
			ImsMessaging.announce(context, number, null, false);
		}
	}
}
