/*
 * Ties playback to the life of the video surface. When the surface is created, the standard player
 * starts on it; when it is destroyed, the stream controller is stopped and the player is stopped
 * and released, each only if present. Size changes are ignored.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.SurfaceHolder;

import com.elvalio.itelmobiledialer.video.player.RenderingSurface;

/** The far party's video plays while its surface exists. */
final class CameraReadyCallback implements SurfaceHolder.Callback {
	final VideoCallFrameActivity activity;

	CameraReadyCallback(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		activity.startPlaying(new RenderingSurface(holder), false);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (activity.streamController != null) {
			activity.streamController.stop();
		}
		if (activity.player != null) {
			activity.player.stop();
			activity.player.release();
		}
	}
}
