/*
 * One shared int; being volatile, each write is seen at once across threads.
 */
package com.elvalio.itelmobiledialer.media;

/**
 * Counts media events of the call in progress for the dialer core; each call screen starts it
 * from 0.
 */
public final class MediaCounters {
	public static volatile int count;

	private MediaCounters() {
	}
}
