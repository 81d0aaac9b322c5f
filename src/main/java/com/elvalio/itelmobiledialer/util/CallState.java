/*
 * Plain int constants for the call states, compared with ==; the private constructor keeps the
 * class from being created.
 */
package com.elvalio.itelmobiledialer.util;

/**
 * States of SIPProvider.callState. READY: no call in progress; CALLING: our INVITE awaits its
 * answer; RINGING: an incoming call awaits ours; CONNECTED: the call is on.
 */
public final class CallState {
	public static final int READY = 0;
	public static final int CALLING = 1;
	public static final int RINGING = 2;
	public static final int CONNECTED = 3;

	private CallState() {
	}
}
