/*
 * Queued by LinkQualityMonitor so that removeCallbacks can find it; each run calls rate.
 */
package com.elvalio.itelmobiledialer.media;

final class LinkQualityTick implements Runnable {
	@Override
	public final void run() {
		LinkQualityMonitor.rate();
	}
}
