/*
 * Maps a key index to its DTMF tone and plays it for 150 ms on the DTMF stream. The ToneGenerator
 * is created at volume 80 on first use and kept for later keys.
 */
package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the tone of a dial-pad key: 0 to 9 the digits, 10 the star, 11 the hash.
 */
public final class DtmfTonePlayer {
	private static final int[] TONES = { ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_1,
			ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4,
			ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7,
			ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S,
			ToneGenerator.TONE_DTMF_P };
	private ToneGenerator generator;

	public void playTone(int key) {
		if (generator == null) {
			generator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
		}
		// key must be 0 to 11, an index into TONES.
		generator.startTone(TONES[key], 150);
	}
}
