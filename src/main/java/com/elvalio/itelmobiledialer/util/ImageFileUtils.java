/*
 * Unrelated static helpers: two duration formats, a new picture file, a chat page size taken from
 * the screen height, and a string join.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Call durations as text, new picture files, the chat page size and joining numbers.
 */
public final class ImageFileUtils {
	private ImageFileUtils() {
	}

	/** A VoIP call's duration in seconds as a clock: 65 gives "01:05", 3725 gives "1:02:05". */
	public static CharSequence formatDuration(long seconds) {
		// For example, 3725 gives h = 1, m = 62 % 60 = 2 and s = 5.
		long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
	}

	/** A call-through call's duration in seconds with units: 65 gives "1m 5s", 3725 "1h 2m 5s". */
	public static CharSequence formatCallThroughDuration(long seconds) {
		long h = seconds / 3600, m = seconds / 60 % 60;
		StringBuilder text = new StringBuilder();
		if (h > 0) {
			text.append(h).append("h ");
		}
		// Minutes show whenever there are hours, so 3605 gives "1h 0m 5s"; seconds always show, so
		// 0 gives "0s".
		if (h > 0 || m > 0) {
			text.append(m).append("m ");
		}
		return text.append(seconds % 60).append('s');
	}

	/** An empty, uniquely named JPEG file in the public pictures folder. */
	public static File createImageFile() throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		// createTempFile adds a unique part between the prefix and the suffix, so two calls within
		// the same second still get different files.
		return File.createTempFile("JPEG_" + stamp + "_", ".jpg", dir);
	}

	/** How many messages a chat page loads: two screens of one-line rows (48dp), at least 20. */
	public static int getMessageLimit(Context context) {
		android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// For example, a screen 1920 px high at density 3 gives 2 * 1920 / (48 * 3) = 26.67,
		// truncated to 26.
		return Math.max(20, (int) (2 * metrics.heightPixels / (48 * metrics.density)));
	}

	public static String join(String separator, String[] parts) {
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			// The separator goes only between parts, so a single part comes back on its own.
			joined.append(i == 0 ? "" : separator).append(parts[i]);
		}
		return joined.toString();
	}
}
