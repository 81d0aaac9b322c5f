/*
 * Callback for the emoticon picker, given the chosen emoticon's index.
 */
package com.elvalio.itelmobiledialer.ims;

/** Told the index in EmoticonUtils.emoticons of the emoticon chosen. */
public interface OnEmoticonSelectedListener {
	void insertEmoticon(int index);
}
