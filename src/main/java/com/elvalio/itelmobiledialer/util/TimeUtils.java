/*
 * Forwards to ImageFileUtils.formatDuration, so both give the same text for any number of seconds.
 */
package com.elvalio.itelmobiledialer.util;

public final class TimeUtils {
	private TimeUtils() {
	}

	/** As ImageFileUtils.formatDuration: seconds as "mm:ss", or "h:mm:ss" from an hour on. */
	public static CharSequence formatDuration(long seconds) {
		return ImageFileUtils.formatDuration(seconds);
	}
}
