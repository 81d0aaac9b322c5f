/*
 * A pair of callbacks that MultiDirectionSlidingDrawer.setOpened calls; both bodies are empty by
 * default.
 */
package com.elvalio.itelmobiledialer.customview;

/**
 * Told each time the DTMF pad drawer opens or closes; an implementer overrides the events it
 * needs.
 */
public interface DtmfPadStateListener {
	default void onPadOpened() {
	}

	default void onPadClosed() {
	}
}
