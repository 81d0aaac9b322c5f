/*
 * Drives camera capture and encoding from the lifecycle of the local preview surface. When the
 * surface appears, it makes sure a camera is open at the activity's video size, asks the activity
 * for a new encoder, then attaches encoder and preview to the camera and starts capture. When the
 * surface goes away, it stops capture and then the encoder. Camera facing and screen orientation
 * come from static fields of VideoCallFrameActivity, and any setup failure finishes that activity.
 */
package com.elvalio.itelmobiledialer.video;

import android.hardware.Camera.CameraInfo;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class EncoderSurfaceCallback implements SurfaceHolder.Callback {
	final VideoCallFrameActivity activity;

	EncoderSurfaceCallback(VideoCallFrameActivity activity)	{
		this.activity = activity;
	}
	@Override
	public final void surfaceCreated(final SurfaceHolder  holder) {
		Log.i("encodingCallback", "surfaceCreated");

		// A camera is opened only when there is no manager yet or CameraManager.hasCamera()
		// reports false; otherwise the existing camera is kept and only the encoder is recreated
		// below.
		if (activity.cameraManager == null || !CameraManager.hasCamera()) {
			activity.cameraManager = new CameraManager(activity.getApplicationContext());

			if (CameraManager.isFacingAvailable(CameraInfo.CAMERA_FACING_FRONT)) {
				VideoCallFrameActivity.cameraFacing = CameraInfo.CAMERA_FACING_FRONT;
			} else {
				// With no front camera the back one is used and the switch button is removed from
				// the layout.
				VideoCallFrameActivity.cameraFacing = CameraInfo.CAMERA_FACING_BACK;
				activity.findViewById(R.id.cameraSwitchButton).setVisibility(View.GONE);

			}

			if (!activity.cameraManager.openCamera(VideoCallFrameActivity.cameraFacing, VideoCallFrameActivity.screenOrientation)) {
				Log.e("Camera", "Failed to open camera");
				activity.finish();
				return;
			}

			if (!activity.cameraManager.configureSize(activity.videoWidth, activity.videoHeight)) {
				Log.e("Camera", "Failed to access camera");
				activity.finish();
				return;
			}
		}
		activity.encoder = activity.createEncoder();

		if (activity.encoder == null) {
			Log.e(VideoCallFrameActivity.LOG_TAG, "Encoder is null! Exiting...");
			Toast.makeText(activity.getApplicationContext(),
					"Video not available! Encoder is null.",
					Toast.LENGTH_LONG).show();
			activity.finish();
			return;
		} else {
			Log.d(VideoCallFrameActivity.LOG_TAG, "encodingCallback surfaceCreated");

			try {
				// Encoder and preview surface are attached before startCapture, so capture begins
				// with both in place; any exception here finishes the activity.
				activity.cameraManager.setEncoder(activity.encoder);
				activity.cameraManager.setPreview(holder);
				activity.cameraManager.startCapture();
			} catch (final Exception e) {
				e.printStackTrace();
				activity.finish();
			}
		}
	}

	@Override
	public final void surfaceChanged(final SurfaceHolder holder,
			final int format, final int width, final int height) {
		Log.d(VideoCallFrameActivity.LOG_TAG, "encodingCallback surfaceChanged");
		// Keeps the small preview surface above the full-size player surface in z-order.
		VideoCallFrameActivity.localPreview.setZOrderOnTop(true);
	}

	@Override
	public final void surfaceDestroyed(final SurfaceHolder holder) {
		Log.w(VideoCallFrameActivity.LOG_TAG, "encodingCallback surfaceDestroyed");

		try {
			
			// Capture stops before the encoder is stopped and released; an exception here sends a
			// kill broadcast with an empty message instead of calling finish directly.
			if (activity.cameraManager != null) {
				activity.cameraManager.stopCapture();
			}
			if (activity.encoder != null) {
				activity.encoder.stopEncoding();
				activity.encoder.releaseEncoder();
			}

		} catch (final Exception e) {
			e.printStackTrace();
			VideoCallFrameActivity.broadcastKill(activity, "");
		}
	}
}
