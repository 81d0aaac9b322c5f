/*
 * Callback told the path of each voice recording that is kept.
 */
package com.elvalio.itelmobiledialer.ims;

/** Told the file of each voice recording kept. */
public interface OnRecordingListener {
	void onAudioSelected(String filePath);
}
