/*
 * Repeats a rating step on the main looper. onCallConnected clears both packet counters and queues
 * the first tick PERIOD later. Each tick calls rate, which runs the current step and queues the
 * next tick. A null step ends the chain, at once through setRating, or when the next tick finds no
 * step.
 */
package com.elvalio.itelmobiledialer.media;

import android.os.Handler;
import android.os.Looper;

/**
 * Rates the link of a connected call every PERIOD ms on the main thread, by running the rating
 * the call screen sets (it reads and resets PacketLossStats). At 50 packets a second, 10 s is
 * 500 packets, so missing / 5 is the percentage lost.
 */
public final class LinkQualityMonitor {
	public static final long PERIOD = 10000L;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	static volatile Runnable rating;
	private static final Runnable tick = new LinkQualityTick();

	private LinkQualityMonitor() {
	}

	/** The call screen's rating step; null stops the ratings. */
	public static void setRating(Runnable step) {
		rating = step;
		if (step == null) {
			handler.removeCallbacks(tick);
		}
	}

	public static void onCallConnected() {
		PacketLossStats.resetReceivedCount();
		PacketLossStats.resetMissingCount();
		handler.removeCallbacks(tick);
		// Removing first keeps at most one tick queued, so two connects in a row still give one
		// rating per 10 s.
		handler.postDelayed(tick, PERIOD);
	}

	static void rate() {
		// Read once into a local, so a null set by another thread between the check and the run
		// cannot break it.
		Runnable step = rating;
		if (step != null) {
			step.run();
			handler.postDelayed(tick, PERIOD);
		}
	}
}
