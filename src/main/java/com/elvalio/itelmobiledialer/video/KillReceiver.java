/*
 * Every broadcast it receives finishes the activity. A non-empty video_crashed extra is first
 * shown as a long toast; if the extra is absent or empty, the screen closes without a message.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/** Closes the call screen, telling why if a part of it failed. */
final class KillReceiver extends BroadcastReceiver {
	final VideoCallFrameActivity activity;

	KillReceiver(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("video_crashed");
		if (message != null && message.length() > 0) {
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		}
		activity.finish();
	}
}
