/*
 * Callback for the attachment chooser, given the chosen option's index.
 */
package com.elvalio.itelmobiledialer.ims;

/** Told the attachment option chosen: 0 camera, 1 video, 2 gallery, 3 file. */
public interface OnOptionClickedListener {
	void openAttachment(int index);
}
