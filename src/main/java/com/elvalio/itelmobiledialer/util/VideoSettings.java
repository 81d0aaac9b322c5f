/*
 * The preference holds an index into bitrateNames; Encoder takes the number before the space and
 * multiplies it by 1000.
 */
package com.elvalio.itelmobiledialer.util;

/**
 * The video bitrates a user may choose (preference "video_bitrate" holds the index); the first
 * two send 640x480, the others 320x240.
 */
public final class VideoSettings {
	public static final String[] bitrateNames = { "1024 kbps", "512 kbps", "256 kbps", "128 kbps" };

	private VideoSettings() {
	}
}
