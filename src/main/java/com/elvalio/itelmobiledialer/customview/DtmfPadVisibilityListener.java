/*
 * Sends the pad-opened event on to onDrawerOpened, which is empty until overridden; onPadClosed
 * keeps its empty default.
 */
package com.elvalio.itelmobiledialer.customview;

/**
 * The same drawer events for the listeners that call the opening onDrawerOpened.
 */
public interface DtmfPadVisibilityListener extends DtmfPadStateListener {
	@Override
	default void onPadOpened() {
		onDrawerOpened();
	}

	default void onDrawerOpened() {
	}
}
