/*
 * Both counters are static, so the whole process shares one pair. Every method locks the class, so
 * increments from the receiving thread and reads or resets from the rating thread never overlap.
 * The counts grow until a reset, and LinkQualityMonitor.onCallConnected resets both.
 */
package com.elvalio.itelmobiledialer.media;

/**
 * Voice packets received and found missing (gaps in the sequence numbers) since the last reset.
 * The media receiver counts; the link rating reads and resets.
 */
public final class PacketLossStats {
	private static int received;
	private static int missing;

	private PacketLossStats() {
	}

	public static synchronized void packetReceived() {
		received++;
	}

	public static synchronized void packetsMissing(int count) {
		// A whole gap is added in one call; a jump from sequence 7 to 10 is passed as 2.
		missing += count;
	}

	public static synchronized int getReceivedCount() {
		return received;
	}

	public static synchronized int getMissingCount() {
		return missing;
	}

	public static synchronized void resetReceivedCount() {
		received = 0;
	}

	public static synchronized void resetMissingCount() {
		missing = 0;
	}
}
