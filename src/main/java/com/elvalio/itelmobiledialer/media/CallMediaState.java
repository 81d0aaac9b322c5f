/*
 * One int shared by all threads; being volatile, each write is seen at once by readers.
 */
package com.elvalio.itelmobiledialer.media;

/**
 * The media state of the call in progress, set by the dialer core's media side; each call
 * screen starts it from 0.
 */
public final class CallMediaState {
	public static volatile int state;

	private CallMediaState() {
	}
}
