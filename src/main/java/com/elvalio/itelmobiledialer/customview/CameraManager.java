/*
 * Holds the video call's camera in a static field, so hasCamera answers for every instance. The
 * calls are expected in this order: openCamera, configureSize, setPreview, startCapture. Once
 * capture starts, each preview frame passes through onPreviewFrame to the encoder, if one is set.
 * stopCapture undoes all of it and lets the camera go. switchCamera runs that sequence again for
 * the opposite facing and reuses the stored preview holder. Any failure there, or a camera error
 * callback, ends in onError, which broadcasts the call screen's kill.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;
import com.elvalio.itelmobiledialer.video.encoding.Encoder;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.io.IOException;

/**
 * The video call's camera: one at a time is held (so whether one is held is known to all), shows
 * its preview on the call screen and hands each frame to the encoder. A camera error closes the
 * call screen.
 */
public class CameraManager implements Camera.PreviewCallback, Camera.ErrorCallback {
	/**
	 * Static, so opening a camera through any instance replaces the one reference that stopCapture
	 * releases.
	 */
	private static Camera camera;
	private final Context context;
	private Encoder encoder;
	private SurfaceHolder preview;
	/**
	 * Filled by find during openCamera, so afterwards it describes the open camera; updateRotation
	 * and switchCamera read its facing and orientation.
	 */
	private final CameraInfo info = new CameraInfo();

	public CameraManager(Context context) {
		this.context = context;
	}

	public static boolean hasCamera() {
		return camera != null;
	}

	public static boolean isFacingAvailable(int facing) {
		// Uses its own CameraInfo, so this check never overwrites the held camera's info.
		return find(facing, new CameraInfo()) >= 0;
	}

	/**
	 * Returns the first camera id with that facing, or -1 when no camera faces that way.
	 */
	private static int find(int facing, CameraInfo info) {
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == facing) {
				return id;
			}
		}
		return -1;
	}

	/** Opens the camera facing that way; its frames are sent turned upright for a portrait screen. */
	public boolean openCamera(int facing, int orientation) {
		int id = find(facing, info);
		try {
			// Camera.open throws a RuntimeException when the camera cannot be opened; the catch
			// below turns that into false.
			camera = id < 0 ? null : Camera.open(id);
			if (camera == null) {
				return false;
			}
			camera.setErrorCallback(this);
			// Hands the sensor's mounting angle to the frame rotation code.
			ColorFormatAndRotationHandler.setRotation(info.orientation);
			// Portrait maps to ROTATION_0 and anything else to ROTATION_90; updateRotation ignores
			// the width and height.
			updateRotation(orientation == Configuration.ORIENTATION_PORTRAIT ? Surface.ROTATION_0 : Surface.ROTATION_90, 0, 0);
			return true;
		} catch (RuntimeException e) {
			Log.e("MobileDialer", "camera: ", e);
			return false;
		}
	}

	/** Sets the frames' size, if the camera has it. */
	public boolean configureSize(int width, int height) {
		try {
			Camera.Parameters parameters = camera.getParameters();
			// Only an exact match is accepted, and the frames are set to NV21 along with the size.
			// With no camera held, getParameters throws a NullPointerException, which the catch
			// turns into false.
			for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
				if (size.width == width && size.height == height) {
					parameters.setPreviewSize(width, height);
					parameters.setPreviewFormat(ImageFormat.NV21);
					camera.setParameters(parameters);
					return true;
				}
			}
		} catch (RuntimeException e) {
			Log.e("MobileDialer", "camera: ", e);
		}
		return false;
	}

	public void setEncoder(Encoder encoder) {
		this.encoder = encoder;
	}

	public void setPreview(SurfaceHolder holder) throws IOException {
		preview = holder;
		// Kept so that switchCamera can attach the same surface to the new camera.
		camera.setPreviewDisplay(holder);
	}

	public void startCapture() {
		// The callback is set before the preview starts, so the first frames already reach
		// onPreviewFrame.
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	/** Stops the preview and lets the camera go. */
	public void stopCapture() {
		if (camera != null) {
			// The callback is cleared before release, so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Goes over to the camera facing the other way, same size, preview and encoder. */
	public void switchCamera(int width, int height, int orientation) {
		// Chosen from the facing of the camera held until now.
		int facing = info.facing == CameraInfo.CAMERA_FACING_FRONT ? CameraInfo.CAMERA_FACING_BACK : CameraInfo.CAMERA_FACING_FRONT;
		stopCapture();
		try {
			// A failed open or size is thrown as an IOException, so it shares setPreview's error
			// path.
			if (!openCamera(facing, orientation) || !configureSize(width, height)) {
				throw new IOException("no camera facing " + facing);
			}
			setPreview(preview);
			startCapture();
		} catch (IOException e) {
			// Error code 0 stands for a failed switch; the call screen is then closed.
			onError(0, camera);
		}
	}

	/** Turns the preview to suit the display's rotation (a Surface.ROTATION_ value). */
	public void updateRotation(int rotation, int width, int height) {
		// Surface.ROTATION_ values 0 to 3 become 0 to 270 degrees. Example for the front camera:
		// sensor 270, rotation 0 gives (720 - 270 - 0) % 360 = 90. Example for the back camera:
		// sensor 90, rotation 1 gives (90 - 90 + 360) % 360 = 0. Adding 720 and 360 keeps the left
		// side non-negative before the modulo.
		int degrees = rotation * 90;
		// the front camera's preview is mirrored
		camera.setDisplayOrientation(info.facing == CameraInfo.CAMERA_FACING_FRONT ? (720 - info.orientation - degrees) % 360
				: (info.orientation - degrees + 360) % 360);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (encoder != null) {
			// Each frame is the raw NV21 buffer set in configureSize.
			encoder.encode(data);
		}
	}

	@Override
	public void onError(int error, Camera camera) {
		Log.e("MobileDialer", "camera error " + error);
		// Asks the call screen to close, with the failure message to show.
		VideoCallFrameActivity.broadcastKill(context, context.getString(R.string.camera_failed));
	}
}
