package com.elvalio.itelmobiledialer.video.utility;

/**
 * Turns the camera's NV21 frames into what the encoder takes: turned upright by the camera's
 * mounting angle and laid out in the encoder's YUV 4:2:0 format (planar I420 or semi-planar NV12);
 * and a decoded picture back into ARGB pixels to draw.
 */
public final class ColorFormatAndRotationHandler {
	/** The size of the frames sent: the camera's, turned. */
	public static int frameWidth = 240, frameHeight = 320;
	/** Degrees clockwise the camera's frames are turned. */
	public static int rotation = 90;

	private ColorFormatAndRotationHandler() {
	}

	public static void setFrameSize(int width, int height) {
		frameWidth = width;
		frameHeight = height;
	}

	public static void setRotation(int degrees) {
		rotation = degrees;
	}

	/** Writes the NV21 frame (width x height), turned, into out as I420 when planar, else NV12. */
	public static void convert(byte[] nv21, int width, int height, byte[] out, boolean planar) {
		int ySize = width * height, cw = width / 2, ch = height / 2;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				out[turn(x, y, width, height)] = nv21[y * width + x];
			}
		}
		for (int y = 0; y < ch; y++) {
			for (int x = 0; x < cw; x++) {
				// NV21 holds V before U
				int i = turn(x, y, cw, ch), src = ySize + 2 * (y * cw + x);
				out[planar ? ySize + i : ySize + 2 * i] = nv21[src + 1];
				out[planar ? ySize + ySize / 4 + i : ySize + 2 * i + 1] = nv21[src];
			}
		}
	}

	// Where pixel (x, y) of a width x height plane lands once turned
	private static int turn(int x, int y, int w, int h) {
		switch (rotation) {
		case 90:
			return x * h + h - 1 - y;
		case 180:
			return (h - 1 - y) * w + w - 1 - x;
		case 270:
			return (w - 1 - x) * h + y;
		default:
			return y * w + x;
		}
	}

	/** The ARGB pixels of a width x height YUV 4:2:0 picture, I420 when planar, else NV12. */
	public static int[] toArgb(byte[] yuv, int width, int height, boolean planar) {
		int ySize = width * height;
		int[] argb = new int[ySize];
		for (int i = 0; i < ySize; i++) {
			int c = i / width / 2 * (width / 2) + i % width / 2;
			int l = yuv[i] & 0xFF, u = (yuv[planar ? ySize + c : ySize + 2 * c] & 0xFF) - 128;
			int v = (yuv[planar ? ySize + ySize / 4 + c : ySize + 2 * c + 1] & 0xFF) - 128;
			argb[i] = 0xFF000000 | clamp(l + (359 * v >> 8)) << 16 | clamp(l - (88 * u + 183 * v >> 8)) << 8 | clamp(l + (454 * u >> 8));
		}
		return argb;
	}

	private static int clamp(int value) {
		return Math.max(0, Math.min(255, value));
	}
}
