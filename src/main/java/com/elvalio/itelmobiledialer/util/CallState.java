package com.elvalio.itelmobiledialer.util;

/**
 * States of SIPProvider.callState. READY: no call in progress.
 */
public final class CallState {
	public static final int READY = 0;

	private CallState() {
	}
}
