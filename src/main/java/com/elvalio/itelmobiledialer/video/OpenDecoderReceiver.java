/*
 * Wraps the player view's current holder in a new RenderingSurface and calls startPlaying with
 * true; CameraReadyCallback passes false for the standard player.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.video.player.RenderingSurface;

/** The standard player failed: the alternate one takes over the surface. */
final class OpenDecoderReceiver extends BroadcastReceiver {
	final VideoCallFrameActivity activity;

	OpenDecoderReceiver(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.startPlaying(new RenderingSurface(activity.videoPlayerView.getHolder()), true);
	}
}
